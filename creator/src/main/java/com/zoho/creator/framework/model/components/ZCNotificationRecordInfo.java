/*
 * Holds the four values that identify a record (app owner, app link name, view link name and
 * record id), plus a display name, an environment and a demo user that are filled in through
 * setters. The constructor sets only the four identifying values. Parceling goes through Java
 * serialization: writeToParcel writes the whole object and CREATOR reads it back as one value.
 */
package com.zoho.creator.framework.model.components;

import com.zoho.creator.framework.model.ZCDemoUser;
import com.zoho.creator.framework.model.ZCEnvironment;

/** The record a push notification points at. */
public class ZCNotificationRecordInfo implements android.os.Parcelable, java.io.Serializable {
    private String appOwnerName;
    private String appLinkName;
    private String viewLinkName;
    private String recordId;
    private String appDisplayName;
    /**
     * Stays PRODUCTION unless setAppEnvironment is called; the setter accepts null and stores it.
     */
    private ZCEnvironment appEnvironment = ZCEnvironment.PRODUCTION;
    /**
     * Null until setDemoUser is called, since the constructor leaves it unset.
     */
    private ZCDemoUser demoUser;

    /**
     * The display name and demo user stay null here, and the environment keeps its PRODUCTION
     * default.
     */
    public ZCNotificationRecordInfo(String appOwnerName, String appLinkName, String viewLinkName, String recordId) {
        this.appOwnerName = appOwnerName;
        this.appLinkName = appLinkName;
        this.viewLinkName = viewLinkName;
        this.recordId = recordId;
    }

    public String getAppOwnerName() {
        return appOwnerName;
    }

    public void setAppOwnerName(String appOwnerName) {
        this.appOwnerName = appOwnerName;
    }

    public String getAppLinkName() {
        return appLinkName;
    }

    public void setAppLinkName(String appLinkName) {
        this.appLinkName = appLinkName;
    }

    public String getViewLinkName() {
        return viewLinkName;
    }

    public void setViewLinkName(String viewLinkName) {
        this.viewLinkName = viewLinkName;
    }

    /** The application's name as its users see it. */
    public String getAppDisplayName() {
        return appDisplayName;
    }

    public void setAppDisplayName(String appDisplayName) {
        this.appDisplayName = appDisplayName;
    }

    /** The component the notification opens: its report. */
    public String getCompLinkName() {
        // Returns the same field as getViewLinkName, so setViewLinkName changes both results.
        return viewLinkName;
    }

    public String getRecordId() {

        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public ZCEnvironment getAppEnvironment() {
        return appEnvironment;
    }

    public void setAppEnvironment(ZCEnvironment appEnvironment) {
        this.appEnvironment = appEnvironment;
    }

    public ZCDemoUser getDemoUser() {
        return demoUser;
    }

    public void setDemoUser(ZCDemoUser demoUser) {
        this.demoUser = demoUser;
    }


    /** Carried in bundles as its serialized form (its fields are all Serializable). */
    public static final android.os.Parcelable.Creator<ZCNotificationRecordInfo> CREATOR = new android.os.Parcelable.Creator<ZCNotificationRecordInfo>() {
        @Override
        public ZCNotificationRecordInfo createFromParcel(android.os.Parcel in) {
            // Only reads what writeToParcel wrote, so both sides must agree on one serialized
            // value.
            return (ZCNotificationRecordInfo) in.readSerializable();
        }

        @Override
        public ZCNotificationRecordInfo[] newArray(int size) {
            return new ZCNotificationRecordInfo[size];
        }
    };

    @Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        // Every field is written along with the object, so any new field must also be Serializable
        // or writing fails.
        out.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }
}
