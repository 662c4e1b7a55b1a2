/*
 * Carries one user's profile fields and manages the process-wide current user, its cached profile
 * photo and a replaceable store for the user's ZUID. setZOHOUser installs the current user.
 * getUserObject and isUserLoggedIn check that user against the OAuth helper when OAuth is enabled,
 * and otherwise against its stored token. setUserCredentialNull drops the current user together
 * with its photo; logout does that when called on the current user and also empties the ZUID
 * store. copyValues refreshes a user in place from another one.
 */
package com.zoho.creator.framework.user;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.interfaces.ZCOauthHelper;
import com.zoho.creator.framework.network.NetworkUtil;
import com.zoho.creator.framework.utils.ZCFileUtil;
import com.zoho.creator.framework.utils.ZCURL;
import com.zoho.creator.framework.utils.ZOHOCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user: names, mail addresses, locale and permissions from the server, and the one
 * current user of the process. The data-centre values (isPfx, dclPfx, dclBd) pick the server host.
 */
public class ZOHOUser implements android.os.Parcelable {
    private String loginName;
    private String fullName;
    private String displayName;
    private List<String> emailAddresses;
    private String zuId;
    private String authToken;
    private int gender;
    private String language;
    private String country;
    private String timeZone;
    private boolean isUserHaveInstallGalleryAppPermission;
    private boolean isC6Account;
    /**
     * Held in memory only: copyValues carries it, but a parcel does not.
     */
    private String defaultWorkSpaceId;

    /** "true" when the user's data centre names hosts with a prefix (dclPfx-service.dclBd). */
    public static String isPfx;
    public static String dclPfx;
    public static String dclBd;
    /** Keeps the user's ZUID between runs; null keeps nothing. */
    public static UserStorage userStorage = new FileUserStorage();

    /**
     * The current user of the process, set by setZOHOUser and cleared by setUserCredentialNull,
     * either directly or through logout.
     */
    private static ZOHOUser currentUser;
    /**
     * Photo of the current user, kept after a successful download and cleared together with the
     * current user.
     */
    private static Bitmap profilePicImage;

    public ZOHOUser(String loginName, String fullName, List<String> emailAddresses, String zuId, String authToken) {
        this.loginName = loginName;
        this.fullName = fullName;
        // A null list is replaced by an empty one, so a freshly built user holds a list even when
        // none was given.
        this.emailAddresses = emailAddresses != null ? emailAddresses : new ArrayList<>();
        this.zuId = zuId;
        this.authToken = authToken;
    }

    /** Kept in an intent or bundle: the names, mail addresses, ZUID and token. */
    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        // This order must match the reads in CREATOR: login name, full name, mail list, ZUID,
        // token.
        parcel.writeString(loginName);
        parcel.writeString(fullName);
        parcel.writeStringList(emailAddresses);
        parcel.writeString(zuId);
        parcel.writeString(authToken);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ZOHOUser> CREATOR = new Creator<ZOHOUser>() {
        @Override
        public ZOHOUser createFromParcel(android.os.Parcel parcel) {
            String loginName = parcel.readString();
            String fullName = parcel.readString();
            List<String> emails = new ArrayList<>();
            parcel.readStringList(emails);
            // Java evaluates arguments left to right, so the first readString gives the ZUID and
            // the second the token. Fields that are not parcelled come back at their defaults:
            // gender 0, both flags false and the other strings null.
            return new ZOHOUser(loginName, fullName, emails, parcel.readString(), parcel.readString());
        }

        @Override
        public ZOHOUser[] newArray(int size) {
            return new ZOHOUser[size];
        }
    };

    public static ZOHOUser getCurrentUser() {
        return currentUser;
    }

    public static void setZOHOUser(ZOHOUser user) throws ZCException {
        currentUser = user;
    }

    /** The current user; with checkForValidAuthToken a user without sign-in (no token, no OAuth user) is none. */
    public static ZOHOUser getUserObject(boolean checkForValidAuthToken) throws ZCException {
        // With OAuth off and a current user whose token is empty, getUserObject(true) gives null
        // while getUserObject(false) still gives that user; with no current user, both give null.
        if (checkForValidAuthToken && currentUser != null && !isUserLoggedIn()) {
            return null;
        }
        return currentUser;
    }

    public static boolean isUserLoggedIn() {
        ZCOauthHelper helper = ZOHOCreator.INSTANCE.getZCOAuthHelper();
        // When OAuth is enabled and a helper is registered, the helper's signed-in state alone
        // decides, and the stored token is ignored.
        if (ZOHOCreator.getOAuthImplementationEnabled() && helper != null) {
            return helper.isUserSignedIn();
        }
        return currentUser != null && currentUser.authToken != null && !currentUser.authToken.isEmpty();
    }

    /** The OAuth access token of the signed-in user, or null when nobody is signed in. */
    public static String getAuthTokenForOAuth() {
        ZCOauthHelper helper = ZOHOCreator.INSTANCE.getZCOAuthHelper();
        // Unlike isUserLoggedIn, this ignores the OAuth-enabled setting and the stored token;
        // without a signed-in helper it gives null.
        if (helper == null || !helper.isUserSignedIn()) {
            return null;
        }
        return helper.getAccessTokenSync();
    }

    public static void setUserCredentialNull() {
        // The cached photo goes with the user, so the next user does not see it.
        currentUser = null;
        profilePicImage = null;
    }

    /** The user's photo from the contacts server, fetched once; null when it cannot be had. */
    public static Bitmap getProfilePicImage() {
        // Downloads only when nothing is cached and a user is set; a failed download leaves the
        // cache null, so the next call tries again.
        if (profilePicImage == null && currentUser != null) {
            try {
                byte[] bytes = NetworkUtil.INSTANCE.downloadBytes(ZCURL.getURLForPersonalPhoto());
                // decodeByteArray gives null for bytes that are not an image, which likewise
                // leaves nothing cached.
                profilePicImage = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (ZCException e) {
                profilePicImage = null;
            }
        }
        return profilePicImage;
    }

    public void copyValues(ZOHOUser user) {
        if (user == null) {
            return;
        }
        loginName = user.loginName;
        fullName = user.fullName;
        displayName = user.displayName;
        // The list is copied, so later changes to the other user's list do not reach this one.
        emailAddresses = new ArrayList<>(user.emailAddresses);
        zuId = user.zuId;
        gender = user.gender;
        language = user.language;
        country = user.country;
        timeZone = user.timeZone;
        isUserHaveInstallGalleryAppPermission = user.isUserHaveInstallGalleryAppPermission;
        isC6Account = user.isC6Account;
        defaultWorkSpaceId = user.defaultWorkSpaceId;
        // A source without a token keeps this user's token instead of erasing it.
        if (user.authToken != null) {
            authToken = user.authToken;
        }
    }

    /** Forgets this user locally: no current user, no stored ZUID. */
    public void logout() {
        // Only the current user clears the process state; logging out any other instance still
        // empties the ZUID store.
        if (currentUser == this) {
            setUserCredentialNull();
        }
        // A null storage keeps no ZUID, so there is nothing to clear.
        if (userStorage != null) {
            userStorage.clear();
        }
    }

    public interface UserStorage {
        String getZUID();

        void storeZUID(String zuid);

        void clear();
    }

    /** Keeps the ZUID in a file of the SDK's private directory. */
    public static class FileUserStorage implements UserStorage {
        private File file() {
            // Built on each call, so the directory is resolved at the time of use.
            return new File(ZCFileUtil.getUserPrivateDirectory(), "zczuid.txt");
        }

        @Override
        public String getZUID() {
            try {
                File file = file();
                // A missing file gives null, and so does a read failure; the whole file content is
                // the ZUID.
                return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public void storeZUID(String zuid) {
            // FileOutputStream truncates an existing file, so the new ZUID replaces the old one.
            try (FileOutputStream out = new FileOutputStream(file())) {
                out.write(zuid.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // A failed write is printed and not passed on to the caller.
                e.printStackTrace();
            }
        }

        @Override
        public void clear() {
            File file = file();
            // Clearing when no file exists does nothing.
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<String> getEmailAddresses() {
        return emailAddresses;
    }

    public void setEmailAddresses(List<String> emailAddresses) {
        this.emailAddresses = emailAddresses;
    }

    public String getZuId() {
        return zuId;
    }

    public void setZuId(String zuId) {
        this.zuId = zuId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public boolean isUserHaveInstallGalleryAppPermission() {
        return isUserHaveInstallGalleryAppPermission;
    }

    public void setUserHaveInstallGalleryAppPermission(boolean isUserHaveInstallGalleryAppPermission) {
        this.isUserHaveInstallGalleryAppPermission = isUserHaveInstallGalleryAppPermission;
    }

    public boolean isC6Account() {
        return isC6Account;
    }

    public void setC6Account(boolean isC6Account) {
        this.isC6Account = isC6Account;
    }

    public String getDefaultWorkSpaceId() {
        return defaultWorkSpaceId;
    }

    public void setDefaultWorkSpaceId(String defaultWorkSpaceId) {
        this.defaultWorkSpaceId = defaultWorkSpaceId;
    }

}
