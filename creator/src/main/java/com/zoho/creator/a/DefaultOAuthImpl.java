/*
 * Single shared provider, reached through getInstance, that has no setup of its own: both init
 * methods are empty, so nothing has to be called first. The sign-in check, token fetch and logout
 * check use whatever helper ZOHOCreator holds at call time. URLs pass through unchanged, an
 * unconfirmed user yields null, and user data is filled with a blank user.
 */
package com.zoho.creator.a;

import android.app.Activity;
import android.content.Context;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.user.ZOHOUser;
import com.zoho.creator.framework.utils.ZOHOCreator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;

import kotlin.coroutines.Continuation;

/**
 * Provider that hands sign-in state, token fetching, the logout check and the account chooser to
 * ZCOAuthHelper. Redirection and logout do nothing; token enhancement has nothing to add and calls
 * back at once.
 */
public class DefaultOAuthImpl implements CreatorOAuthProvider {

    private static final CreatorOAuthProvider INSTANCE = new DefaultOAuthImpl();

    public static CreatorOAuthProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(@NotNull Context appContext) {

    }

    @Override
    public void initWithBaseURL(@NotNull Context appContext, @NotNull CreatorOAuthInfo oAuthInfo) {

    }

    @Override
    public void presentAccountChooser(@NotNull Activity activity, @NotNull OAuthTokenCallback callback, @NotNull String prevLinkName) {
        // Only an OAuthHelperImplementation helper can show the chooser. With any other helper the
        // call returns without invoking the callback.
        if (ZOHOCreator.INSTANCE.getZCOAuthHelper() instanceof OAuthHelperImplementation) {
            ((OAuthHelperImplementation) ZOHOCreator.INSTANCE.getZCOAuthHelper()).presentAccountChooser(activity, callback);
        }
    }

    @Override
    public void handleRedirection(@NotNull Activity activity) {

    }

    @Override
    public boolean isUserSignedIn(@NotNull Context appContext) {
        return ZOHOCreator.INSTANCE.getZCOAuthHelper().isUserSignedIn();
    }

    @Nullable
    @Override
    public Object getToken(@NotNull Context appContext, @NotNull Continuation<? super Object> continuation) throws ZCException {
        // The Continuation makes this a Kotlin suspend function called from Java, so the returned
        // Object is either the token result or the coroutine suspension marker from the helper.
        return ZOHOCreator.INSTANCE.getZCOAuthHelper().getAccessToken(continuation);
    }

    @Override
    public void logOutFromApp(@NotNull Context appContext, @NotNull OAuthLogoutListener logoutListener) {

    }

    @NotNull
    @Override
    public String transformURL(@NotNull Context appContext, @NotNull String url) {
        return url;
    }

    @Nullable
    @Override
    public Object handleUnConfirmedUser(@NotNull Context appContext, @NotNull Continuation<? super String> continuation) throws ZCException {
        // Returning null without suspending completes the call at once with a null result.
        return null;
    }

    @Override
    public boolean checkAndLogout(@NotNull Context appContext) {
        return ZOHOCreator.INSTANCE.getZCOAuthHelper().checkAndLogout();
    }

    @Override
    public void setZohoUserFromUserData(@NotNull Context appContext) {
        try {
            // Every field of the user is blank and the list is empty. A ZCException is only
            // printed, not passed on.
            ZOHOUser.setZOHOUser(new ZOHOUser("",
                    "",
                    new ArrayList<String>(1),
                    "",
                    ""));
        } catch (ZCException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void enhanceToken(@NotNull Context appContext, @NotNull OAuthTokenCallback callback) {
        callback.onTokenFetchComplete(null);
    }
}
