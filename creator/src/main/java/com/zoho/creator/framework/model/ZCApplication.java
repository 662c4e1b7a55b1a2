/*
 * Holds one application's names, owner flag, creation time, theme, layout, environment, demo
 * users, icon and locale settings as plain fields with getters and setters. writeToParcel and
 * CREATOR carry a subset of these fields through a Parcel in one fixed order, and the rebuilt copy
 * keeps the field defaults for the rest. isEnvironmentAvailable reads the environment list and
 * treats a missing list as production only. Two getter and setter pairs reach the owner flag.
 */
package com.zoho.creator.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/** An application of a workspace (its owner), with its theme and environment state. */
public class ZCApplication implements Parcelable {
    private String appOwner;
    private String appName;
    private String appLinkName;
    /**
     * May be null. A Parcel carries it as epoch milliseconds, with -1 standing for null.
     */
    private Date createdTime;
    /**
     * Theme and layout values start at 1. themeColor, actualThemeColor and sectionListLayoutType
     * cross a Parcel, but themeColorFromResponse does not, so a parcelled copy always has 1 there.
     */
    private int themeColor = 1;
    private int actualThemeColor = 1;
    private int themeColorFromResponse = 1;
    private int sectionListLayoutType = 1;
    /**
     * Starts as PRODUCTION. It is written by name(), so it must not be null when writeToParcel
     * runs.
     */
    private ZCEnvironment currentEnvironment = ZCEnvironment.PRODUCTION;
    /**
     * Not parcelled, like the demo-user map below, so a copy has no current demo user and an empty
     * map.
     */
    private ZCDemoUserIdNamePair currentDemoUser;
    private HashMap<ZCEnvironment, List<ZCDemoUser>> envdemoUsersListMap = new HashMap<>();
    /**
     * Null means the application offers production only (see isEnvironmentAvailable). It is not
     * parcelled, so a copy offers production alone.
     */
    private List<ZCEnvironment> listOfEnvironments;
    private boolean isOfflineSupported;
    /**
     * Not parcelled, so a copy always allows caching.
     */
    private boolean isCachingAllowed = true;
    private ZCTranslation translation;
    /**
     * Stays "-1" until an id is set. This field is parcelled.
     */
    private String applicationID = "-1";
    private int appCategory;
    private int appIconType;
    private String appIconText;
    /**
     * appSharedGroupName and installationTaskId, like translation, are not parcelled and are null
     * in a copy.
     */
    private String appSharedGroupName;
    private String installationTaskId;
    private String workspaceId;
    private String createdBy;
    private String dateFormat;
    private String timeZone;
    private String font;
    private String shortDescription;

    /** isAppOwner and isAdmin name one flag: the signed-in user owns the application. */
    private boolean appOwnerFlag;

    /**
     * Sets only the five identifying fields. Every other field keeps its initializer value until a
     * setter or CREATOR fills it.
     */
    public ZCApplication(String appOwner, String appName, String appLinkName, boolean isAppOwner, Date createdTime) {
        this.appOwner = appOwner;
        this.appName = appName;
        this.appLinkName = appLinkName;
        this.appOwnerFlag = isAppOwner;
        this.createdTime = createdTime;
    }

    /** Screens hand an application on in their state: its names, owner, theme, environment and icon. */
    public static final Creator<ZCApplication> CREATOR = new Creator<ZCApplication>() {
        @Override
        public ZCApplication createFromParcel(Parcel in) {
            // Reads in the exact order writeToParcel writes: three strings, then the owner flag as
            // an int where only 1 means true. createdTime is passed as null because its value
            // comes next in the parcel.
            ZCApplication app = new ZCApplication(in.readString(), in.readString(), in.readString(), in.readInt() == 1, null);
            // -1 marks a missing time. Any other value, 0 included, becomes a Date that many
            // milliseconds from the epoch.
            long created = in.readLong();
            app.createdTime = created == -1 ? null : new Date(created);
            app.themeColor = in.readInt();
            app.actualThemeColor = in.readInt();
            app.sectionListLayoutType = in.readInt();
            // valueOf needs the exact constant name that name() wrote.
            app.currentEnvironment = ZCEnvironment.valueOf(in.readString());
            app.isOfflineSupported = in.readInt() == 1;
            app.applicationID = in.readString();
            app.appCategory = in.readInt();
            app.appIconType = in.readInt();
            app.appIconText = in.readString();
            app.workspaceId = in.readString();
            app.dateFormat = in.readString();
            app.timeZone = in.readString();
            app.shortDescription = in.readString();
            return app;
        }

        @Override
        public ZCApplication[] newArray(int size) {
            // Returns an array of nulls of the requested length for the Parcelable framework to
            // fill.
            return new ZCApplication[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order is the format. Each write must match the read at the same position in
        // createFromParcel, or every later field is read from the wrong bytes.
        out.writeString(appOwner);
        out.writeString(appName);
        out.writeString(appLinkName);
        // Booleans travel as the ints 1 or 0 and are read back with == 1.
        out.writeInt(appOwnerFlag ? 1 : 0);
        out.writeLong(createdTime == null ? -1 : createdTime.getTime());
        out.writeInt(themeColor);
        out.writeInt(actualThemeColor);
        out.writeInt(sectionListLayoutType);
        out.writeString(currentEnvironment.name());
        out.writeInt(isOfflineSupported ? 1 : 0);
        out.writeString(applicationID);
        out.writeInt(appCategory);
        out.writeInt(appIconType);
        out.writeString(appIconText);
        out.writeString(workspaceId);
        out.writeString(dateFormat);
        out.writeString(timeZone);
        // shortDescription comes last. A new parcelled field must be written and read after it, in
        // both methods alike.
        out.writeString(shortDescription);
    }

    @Override
    public int describeContents() {
        // 0 says the parcelled data holds no file descriptor.
        return 0;
    }

    public boolean isAppOwner() {
        return appOwnerFlag;
    }

    /**
     * Takes a boolean and sets the owner flag, unlike setAppOwner(String) below, which sets the
     * owner name. setAdmin sets the same flag.
     */
    public void setAppOwner(boolean isAppOwner) {
        this.appOwnerFlag = isAppOwner;
    }

    public boolean isAdmin() {
        return appOwnerFlag;
    }

    public void setAdmin(boolean isAdmin) {
        this.appOwnerFlag = isAdmin;
    }

    /** A production-only application (no environment list) offers production alone. */
    public boolean isEnvironmentAvailable(ZCEnvironment environment) {
        // With no list, PRODUCTION gives true and any other environment gives false. With a list,
        // membership alone decides, so an empty list offers none, not even PRODUCTION.
        if (listOfEnvironments == null) {
            return environment == ZCEnvironment.PRODUCTION;
        }
        return listOfEnvironments.contains(environment);
    }

    public String getAppOwner() {
        return appOwner;
    }

    /**
     * Sets the owner name. The boolean overload above sets the owner flag instead.
     */
    public void setAppOwner(String appOwner) {
        this.appOwner = appOwner;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppLinkName() {
        return appLinkName;
    }

    public void setAppLinkName(String appLinkName) {
        this.appLinkName = appLinkName;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public int getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    public int getActualThemeColor() {
        return actualThemeColor;
    }

    public void setActualThemeColor(int actualThemeColor) {
        this.actualThemeColor = actualThemeColor;
    }

    public int getThemeColorFromResponse() {
        return themeColorFromResponse;
    }

    public void setThemeColorFromResponse(int themeColorFromResponse) {
        this.themeColorFromResponse = themeColorFromResponse;
    }

    public int getSectionListLayoutType() {
        return sectionListLayoutType;
    }

    public void setSectionListLayoutType(int sectionListLayoutType) {
        this.sectionListLayoutType = sectionListLayoutType;
    }

    public ZCEnvironment getCurrentEnvironment() {
        return currentEnvironment;
    }

    public void setCurrentEnvironment(ZCEnvironment currentEnvironment) {
        this.currentEnvironment = currentEnvironment;
    }

    public ZCDemoUserIdNamePair getCurrentDemoUser() {
        return currentDemoUser;
    }

    public void setCurrentDemoUser(ZCDemoUserIdNamePair currentDemoUser) {
        this.currentDemoUser = currentDemoUser;
    }

    /**
     * Returns the live map, so a caller's changes show here. The setter may replace it, even with
     * null.
     */
    public HashMap<ZCEnvironment, List<ZCDemoUser>> getEnvdemoUsersListMap() {
        return envdemoUsersListMap;
    }

    public void setEnvdemoUsersListMap(HashMap<ZCEnvironment, List<ZCDemoUser>> envdemoUsersListMap) {
        this.envdemoUsersListMap = envdemoUsersListMap;
    }

    public List<ZCEnvironment> getListOfEnvironments() {
        return listOfEnvironments;
    }

    public void setListOfEnvironments(List<ZCEnvironment> listOfEnvironments) {
        this.listOfEnvironments = listOfEnvironments;
    }

    public boolean isOfflineSupported() {
        return isOfflineSupported;
    }

    public void setOfflineSupported(boolean isOfflineSupported) {
        this.isOfflineSupported = isOfflineSupported;
    }

    public boolean isCachingAllowed() {
        return isCachingAllowed;
    }

    public void setCachingAllowed(boolean isCachingAllowed) {
        this.isCachingAllowed = isCachingAllowed;
    }

    public ZCTranslation getTranslation() {
        return translation;
    }

    public void setTranslation(ZCTranslation translation) {
        this.translation = translation;
    }

    public String getApplicationID() {
        return applicationID;
    }

    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }

    public int getAppCategory() {
        return appCategory;
    }

    public void setAppCategory(int appCategory) {
        this.appCategory = appCategory;
    }

    public int getAppIconType() {
        return appIconType;
    }

    public void setAppIconType(int appIconType) {
        this.appIconType = appIconType;
    }

    public String getAppIconText() {
        return appIconText;
    }

    public void setAppIconText(String appIconText) {
        this.appIconText = appIconText;
    }

    public String getAppSharedGroupName() {
        return appSharedGroupName;
    }

    public void setAppSharedGroupName(String appSharedGroupName) {
        this.appSharedGroupName = appSharedGroupName;
    }

    public String getInstallationTaskId() {
        return installationTaskId;
    }

    public void setInstallationTaskId(String installationTaskId) {
        this.installationTaskId = installationTaskId;
    }

    public String getWorkspaceId() {
        return workspaceId;
    }

    public void setWorkspaceId(String workspaceId) {
        this.workspaceId = workspaceId;
    }

    /**
     * createdBy is not parcelled, unlike workspaceId above, so a copy has null.
     */
    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * dateFormat and timeZone are parcelled as given, null included, since writeString accepts
     * null.
     */
    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * font is not parcelled, so a copy has null.
     */
    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

}
