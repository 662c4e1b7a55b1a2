package com.zoho.creator.framework.model;

/** An application of the gallery catalogue that the user may install. */
public class ZCGalleryApplication {
    private String appName;
    private String appLinkName;
    private String applicationID = "-1";
    private String shortDescription;
    private String appIconText;
    private int themeColor = 1;
    private String installationTaskId;
    private String errorMessage;

    public ZCGalleryApplication(String appName, String appLinkName) {
        this.appName = appName;
        this.appLinkName = appLinkName;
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
