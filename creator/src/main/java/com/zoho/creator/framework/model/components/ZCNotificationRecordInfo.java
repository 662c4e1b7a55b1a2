package com.zoho.creator.framework.model.components;

import com.zoho.creator.framework.model.ZCDemoUser;
import com.zoho.creator.framework.model.ZCEnvironment;

/** The record a push notification points at. */
public class ZCNotificationRecordInfo {
    private String appOwnerName;
    private String appLinkName;
    private String viewLinkName;
    private String recordId;
    private ZCEnvironment appEnvironment = ZCEnvironment.PRODUCTION;
    private ZCDemoUser demoUser;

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

}
