/*
 * Adds an email address to the id and name that ZCDemoUserIdNamePair holds; the constructor hands
 * id and name to that class and keeps the email here.
 */
package com.zoho.creator.framework.model;

/** A demo user of a non-production environment. */
public class ZCDemoUser extends ZCDemoUserIdNamePair {
    private String emailId;

    public ZCDemoUser(String id, String name, String emailId) {
        super(id, name);
        this.emailId = emailId;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

}
