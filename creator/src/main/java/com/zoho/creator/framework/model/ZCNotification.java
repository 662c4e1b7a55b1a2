/*
 * Carries one notification as mutable fields. The constructor takes the id, message and reference
 * id, and setters fill in the application's owner, link name and display name, the time and the
 * read flag afterwards. No method checks or derives a value.
 */
package com.zoho.creator.framework.model;

import java.util.Date;

/** One entry of the push notification log. */
public class ZCNotification {
    private String notificationId;
    private String message;
    private String referenceId;
    private String appOwner;
    private String appLinkName;
    private String appDisplayName;
    /**
     * Stores the Date object passed to the setter, so changing that Date later also changes this
     * entry's time.
     */
    private Date notifiedTime;
    private boolean isRead;

    /**
     * Owner, link name, display name and time start as null and isRead as false until their
     * setters run.
     */
    public ZCNotification(String notificationId, String message, String referenceId) {
        this.notificationId = notificationId;
        this.message = message;
        this.referenceId = referenceId;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getAppOwner() {
        return appOwner;
    }

    public void setAppOwner(String appOwner) {
        this.appOwner = appOwner;
    }

    public String getAppLinkName() {
        return appLinkName;
    }

    public void setAppLinkName(String appLinkName) {
        this.appLinkName = appLinkName;
    }

    public String getAppDisplayName() {
        return appDisplayName;
    }

    public void setAppDisplayName(String appDisplayName) {
        this.appDisplayName = appDisplayName;
    }

    public Date getNotifiedTime() {
        return notifiedTime;
    }

    public void setNotifiedTime(Date notifiedTime) {
        this.notifiedTime = notifiedTime;
    }

    public boolean isRead() {
        return isRead;
    }

    /**
     * Pairs with isRead() so the flag reads as a boolean property named read.
     */
    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

}
