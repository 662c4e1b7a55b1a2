/*
 * Groups a dashboard section's fields with the components shown in it and a separate list of
 * hidden components. It is tied to its ZCApplication, from which it takes the owner and link name.
 * addComponents appends to the component list, and both component getters hand out that same list.
 * As a Parcelable it writes the application, fields, icon data and both lists in a fixed order,
 * and CREATOR reads them back in exactly that order, so the two must change together.
 */
package com.zoho.creator.framework.model;

import com.zoho.creator.framework.model.components.ZCComponent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** A section of an application's dashboard with its components. */
public class ZCSection implements android.os.Parcelable {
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
    /**
     * Starts as an empty list, but setHiddenComponents and the parcel reader replace the list
     * object instead of filling it.
     */
    private List<ZCComponent> hiddenComponents = new ArrayList<>();

    /**
     * Final, so this list object is never replaced; addComponents and the parcel reader fill it in
     * place.
     */
    private final List<ZCComponent> components = new ArrayList<>();

    /**
     * Icon class name and the all-hidden flag are not parameters; they start as null and false,
     * and iconType starts at 1.
     */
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

    /**
     * Needs zcApp to be set: owner and link name come from the application, not from fields of the
     * section.
     */
    public String getAppOwner() {
        return zcApp.getAppOwner();
    }

    public String getAppLinkName() {
        return zcApp.getAppLinkName();
    }

    /**
     * Returns the same list object as getComponentsWithSameInstance, not a copy.
     */
    public List<ZCComponent> getComponents() {
        return components;
    }

    /** The list the section holds itself (not a copy), so changes to it change the section. */
    public List<ZCComponent> getComponentsWithSameInstance() {
        return components;
    }

    /**
     * Appends after any components already held, keeping the given order; passing null throws,
     * since addAll is called on it.
     */
    public void addComponents(List<ZCComponent> toAdd) {
        components.addAll(toAdd);
    }

    /**
     * Sets the icon value and its type together, as the parcel reader does after building the
     * section.
     */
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


    /** Carried in bundles (a screen's saved state keeps its section list): its fields, application and components. */
    public static final android.os.Parcelable.Creator<ZCSection> CREATOR = new android.os.Parcelable.Creator<ZCSection>() {
        @Override
        public ZCSection createFromParcel(android.os.Parcel in) {
            // Reads in the same order writeToParcel writes; changing one order without the other
            // shifts every later value.
            ZCApplication app = in.readParcelable(ZCApplication.class.getClassLoader());
            String name = in.readString();
            String linkName = in.readString();
            boolean hidden = in.readInt() == 1;
            String id = in.readString();
            long modified = in.readLong();
            // A written -1 stands for a null time, and any other long becomes a Date of that many
            // milliseconds. Java evaluates arguments left to right, so the approval int is read
            // after the time, which matches the write order.
            ZCSection section = new ZCSection(app, name, linkName, hidden, id, modified == -1 ? null : new Date(modified), in.readInt() == 1);
            // The icon value string is read before the icon type int, in the order they were
            // written.
            section.setIconUnicodeValue(in.readString(), in.readInt());
            section.iconClassName = in.readString();
            section.isAllComponentsHidden = in.readInt() == 1;
            // The components list is final, so the items read are added into it rather than
            // assigned.
            section.components.addAll(in.createTypedArrayList(ZCComponent.CREATOR));
            // The hidden list is replaced by the freshly read list instead of being added to.
            section.hiddenComponents = in.createTypedArrayList(ZCComponent.CREATOR);
            return section;
        }

        @Override
        public ZCSection[] newArray(int size) {
            return new ZCSection[size];
        }
    };

    @Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        // The application goes first, written with its own parcel code; the reader gets it back
        // with ZCApplication's class loader.
        out.writeParcelable(zcApp, flags);
        out.writeString(sectionName);
        out.writeString(sectionLinkName);
        out.writeInt(isHidden ? 1 : 0);
        out.writeString(sectionID);
        // A null time is written as -1, which the reader turns back into null.
        out.writeLong(modifiedTime == null ? -1 : modifiedTime.getTime());
        out.writeInt(isApproval ? 1 : 0);
        out.writeString(iconValue);
        out.writeInt(iconType);
        out.writeString(iconClassName);
        out.writeInt(isAllComponentsHidden ? 1 : 0);
        // Each ZCComponent is written through its own writeToParcel, and ZCComponent.CREATOR reads
        // it back, so only the fields that class writes survive.
        out.writeTypedList(components);
        out.writeTypedList(hiddenComponents);
    }

    @Override
    public int describeContents() {
        // Returns 0, marking no special contents such as file descriptors.
        return 0;
    }
}
