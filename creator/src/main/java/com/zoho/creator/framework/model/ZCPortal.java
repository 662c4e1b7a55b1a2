/*
 * Holds one portal's identity and its look as mutable fields. The constructor sets the identity:
 * mobile app id, numeric portal id, URL, sharer, application link name, subdomain, application id,
 * self sign-up flag and display name. Colours, header text and size, layout flags, server domain
 * and client credentials start empty (null, false or 0) and are filled in afterwards through
 * setters. setClientIDAndClientSecret sets both credentials together. No method validates or
 * derives a value.
 */
package com.zoho.creator.framework.model;

/** A customer portal the app is built for, with its look. */
public class ZCPortal {
    private String mobileAppId;
    /**
     * A long, while applicationId and mobileAppId are kept as strings.
     */
    private long portalId;
    private String portalUrl;
    private String sharedBy;
    private String appLinkName;
    private String subDomain;
    private String applicationId;
    private boolean selfSignUp;
    private String appDisplayName;
    /**
     * Kept as the text it arrives as; nothing here parses it into a colour value.
     */
    private String screenBgColor;
    /**
     * Starts false, so the display name is not flagged for showing below the icon until the setter
     * sets it.
     */
    private boolean appDisplayNameHaveToShowBelowIcon;
    private String textToShownInHeader;
    private boolean appIconBgColorSameAsPortalBgColor;
    /**
     * Stays 0 until setHeaderTextSize runs; no unit or range is checked.
     */
    private int headerTextSize;
    /**
     * Null until set; the constructor does not take a server domain.
     */
    private String creatorServerDomain;
    private String clientID;
    private String clientSecret;

    /**
     * Fields outside this list keep their defaults, so getHeaderTextSize returns 0 and the colour,
     * header text, domain and credential getters return null until their setters run.
     */
    public ZCPortal(String mobileAppId, long portalId, String portalUrl, String sharedBy, String appLinkName, String subDomain,
                    String applicationId, boolean selfSignUp, String appDisplayName) {
        this.mobileAppId = mobileAppId;
        this.portalId = portalId;
        this.portalUrl = portalUrl;
        this.sharedBy = sharedBy;
        this.appLinkName = appLinkName;
        this.subDomain = subDomain;
        this.applicationId = applicationId;
        this.selfSignUp = selfSignUp;
        this.appDisplayName = appDisplayName;
    }

    /**
     * Sets both credentials in one call; setClientID and setClientSecret further down each change
     * one of them alone.
     */
    public void setClientIDAndClientSecret(String clientID, String clientSecret) {
        this.clientID = clientID;
        this.clientSecret = clientSecret;
    }

    public String getMobileAppId() {
        return mobileAppId;
    }

    public void setMobileAppId(String mobileAppId) {
        this.mobileAppId = mobileAppId;
    }

    public long getPortalId() {
        return portalId;
    }

    public void setPortalId(long portalId) {
        this.portalId = portalId;
    }

    public String getPortalUrl() {
        return portalUrl;
    }

    public void setPortalUrl(String portalUrl) {
        this.portalUrl = portalUrl;
    }

    public String getSharedBy() {
        return sharedBy;
    }

    public void setSharedBy(String sharedBy) {
        this.sharedBy = sharedBy;
    }

    public String getAppLinkName() {
        return appLinkName;
    }

    public void setAppLinkName(String appLinkName) {
        this.appLinkName = appLinkName;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public void setSubDomain(String subDomain) {
        this.subDomain = subDomain;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * Boolean getters in this class use get- rather than is- naming.
     */
    public boolean getSelfSignUp() {
        return selfSignUp;
    }

    public void setSelfSignUp(boolean selfSignUp) {
        this.selfSignUp = selfSignUp;
    }

    public String getAppDisplayName() {
        return appDisplayName;
    }

    public void setAppDisplayName(String appDisplayName) {
        this.appDisplayName = appDisplayName;
    }

    public String getScreenBgColor() {
        return screenBgColor;
    }

    public void setScreenBgColor(String screenBgColor) {
        this.screenBgColor = screenBgColor;
    }

    public boolean getAppDisplayNameHaveToShowBelowIcon() {
        return appDisplayNameHaveToShowBelowIcon;
    }

    public void setAppDisplayNameHaveToShowBelowIcon(boolean appDisplayNameHaveToShowBelowIcon) {
        this.appDisplayNameHaveToShowBelowIcon = appDisplayNameHaveToShowBelowIcon;
    }

    public String getTextToShownInHeader() {
        return textToShownInHeader;
    }

    public void setTextToShownInHeader(String textToShownInHeader) {
        this.textToShownInHeader = textToShownInHeader;
    }

    /**
     * False until set, so by default the icon background is not flagged as matching the portal
     * background.
     */
    public boolean getAppIconBgColorSameAsPortalBgColor() {
        return appIconBgColorSameAsPortalBgColor;
    }

    public void setAppIconBgColorSameAsPortalBgColor(boolean appIconBgColorSameAsPortalBgColor) {
        this.appIconBgColorSameAsPortalBgColor = appIconBgColorSameAsPortalBgColor;
    }

    public int getHeaderTextSize() {
        return headerTextSize;
    }

    public void setHeaderTextSize(int headerTextSize) {
        this.headerTextSize = headerTextSize;
    }

    public String getCreatorServerDomain() {
        return creatorServerDomain;
    }

    public void setCreatorServerDomain(String creatorServerDomain) {
        this.creatorServerDomain = creatorServerDomain;
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

}
