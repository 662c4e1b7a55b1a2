/*
 * Holds one catalogue application as plain mutable fields: names, id, short description, icon
 * text, theme colour, categories, and the task id and error message of an install. Nothing is
 * validated or derived, and each getter returns what the constructor or setter last stored.
 */
package com.zoho.creator.framework.model;

/** An application of the gallery catalogue that the user may install. */
public class ZCGalleryApplication implements java.io.Serializable {
    private String appName;
    private String appLinkName;
    /**
     * Starts as "-1", not null, so getApplicationID returns "-1" until setApplicationID stores an
     * id.
     */
    private String applicationID = "-1";
    private String shortDescription;
    private String appIconText;
    /**
     * Theme colour 1 is what an application reports when no setter has run.
     */
    private int themeColor = 1;
    private String installationTaskId;
    private String errorMessage;
    private java.util.List<String> galleryAppCategories;

    /**
     * Only the two names are required; description, icon text, categories, task id and error
     * message stay null until set.
     */
    public ZCGalleryApplication(String appName, String appLinkName) {
        this.appName = appName;
        this.appLinkName = appLinkName;
    }

    /** The catalogue categories the application is listed under. */
    public java.util.List<String> getGalleryAppCategories() {
        return galleryAppCategories;
    }

    /**
     * Keeps the given list itself, so later changes the caller makes to it show through
     * getGalleryAppCategories.
     */
    public void setGalleryAppCategories(java.util.List<String> galleryAppCategories) {
        this.galleryAppCategories = galleryAppCategories;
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

    public String getApplicationID() {
        return applicationID;
    }

    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getAppIconText() {
        return appIconText;
    }

    public void setAppIconText(String appIconText) {
        this.appIconText = appIconText;
    }

    public int getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    public String getInstallationTaskId() {
        return installationTaskId;
    }

    public void setInstallationTaskId(String installationTaskId) {
        this.installationTaskId = installationTaskId;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

}
