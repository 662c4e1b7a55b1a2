package com.zoho.creator.framework.model;

import com.zoho.creator.framework.model.components.ZCComponent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** A section of an application's dashboard with its components. */
public class ZCSection {
    private ZCApplication zcApp;
    private String sectionName;
    private String sectionLinkName;
    private boolean isHidden;
    private String sectionID;
    private Date modifiedTime;
    private boolean isApproval;
    private String iconValue;
    private int iconType = 1;
    private String iconClassName;
    private boolean isAllComponentsHidden;
    private List<ZCComponent> hiddenComponents = new ArrayList<>();

    private final List<ZCComponent> components = new ArrayList<>();

    public ZCSection(ZCApplication zcApp, String sectionName, String sectionLinkName, boolean isHidden, String sectionID,
                     Date modifiedTime, boolean isApproval) {
        this.zcApp = zcApp;
        this.sectionName = sectionName;
        this.sectionLinkName = sectionLinkName;
        this.isHidden = isHidden;
        this.sectionID = sectionID;
        this.modifiedTime = modifiedTime;
        this.isApproval = isApproval;
    }

    public String getAppOwner() {
        return zcApp.getAppOwner();
    }

    public String getAppLinkName() {
        return zcApp.getAppLinkName();
    }

    public List<ZCComponent> getComponents() {
        return components;
    }

    /** The list the section holds itself (not a copy), so changes to it change the section. */
    public List<ZCComponent> getComponentsWithSameInstance() {
        return components;
    }

    public void addComponents(List<ZCComponent> toAdd) {
        components.addAll(toAdd);
    }

    public void setIconUnicodeValue(String iconValue, int iconType) {
        this.iconValue = iconValue;
        this.iconType = iconType;
    }

    public ZCApplication getZcApp() {
        return zcApp;
    }

    public void setZcApp(ZCApplication zcApp) {
        this.zcApp = zcApp;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getSectionLinkName() {
        return sectionLinkName;
    }

    public void setSectionLinkName(String sectionLinkName) {
        this.sectionLinkName = sectionLinkName;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    public String getSectionID() {
        return sectionID;
    }

    public void setSectionID(String sectionID) {
        this.sectionID = sectionID;
    }

    public Date getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(Date modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public boolean isApproval() {
        return isApproval;
    }

    public void setApproval(boolean isApproval) {
        this.isApproval = isApproval;
    }

    public String getIconValue() {
        return iconValue;
    }

    public void setIconValue(String iconValue) {
        this.iconValue = iconValue;
    }

    public int getIconType() {
        return iconType;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public String getIconClassName() {
        return iconClassName;
    }

    public void setIconClassName(String iconClassName) {
        this.iconClassName = iconClassName;
    }

    public boolean isAllComponentsHidden() {
        return isAllComponentsHidden;
    }

    public void setAllComponentsHidden(boolean isAllComponentsHidden) {
        this.isAllComponentsHidden = isAllComponentsHidden;
    }

    public List<ZCComponent> getHiddenComponents() {
        return hiddenComponents;
    }

    public void setHiddenComponents(List<ZCComponent> hiddenComponents) {
        this.hiddenComponents = hiddenComponents;
    }

}
