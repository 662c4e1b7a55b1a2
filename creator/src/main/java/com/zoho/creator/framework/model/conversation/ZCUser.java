/*
 * Holds a user's id, display name and email address as mutable strings, for the author of a
 * comment or a user mentioned in it.
 */
package com.zoho.creator.framework.model.conversation;

/** A user as comments name one: the author or a mention. */
public class ZCUser {
    private String userId;
    private String displayName;
    private String emailId;

    /**
     * equals and hashCode are not overridden, so two ZCUser objects with the same userId still
     * count as different objects in collections and comparisons.
     */
    public ZCUser(String userId, String displayName, String emailId) {
        this.userId = userId;
        this.displayName = displayName;
        this.emailId = emailId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

}
