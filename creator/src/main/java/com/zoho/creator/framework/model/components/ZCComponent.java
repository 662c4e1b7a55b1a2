/*
 * Models one dashboard component: its type, names, order number, query string, icon, map and
 * offline settings, record titles and owning application. Static helpers sort types into list
 * reports, other reports and supported types, and the Companion instance forwards some of them. As
 * a Parcelable it writes only some fields: the application, type name, names, sequence, query, id,
 * icon value and type, hidden flag, base form link name and inline flag. CREATOR reads them back
 * in the same order, so every other field returns to its default after a round trip.
 */
package com.zoho.creator.framework.model.components;

import android.os.Parcel;
import android.os.Parcelable;

import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.components.page.ZCHtmlTag;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** A form, report or page of an application, as its dashboard lists it. */
public class ZCComponent implements Parcelable {
    private ZCComponentType type;
    private String componentName;
    private String componentLinkName;
    private int sequenceNumber;
    private String queryString;
    /**
     * Starts as "-1"; the parcel reader overwrites it with the written id.
     */
    private String componentID = "-1";
    private boolean isNotificationEnabled;
    private boolean isStateLessForm;
    private String iconValue;
    /**
     * Defaults to 1; setIconUnicodeValue sets it together with iconValue.
     */
    private int iconType = 1;
    private String iconClassName;
    private boolean isComponentHidden;
    private boolean isCustomLocation;
    /**
     * Kept as text with "100" as default; nothing in this class parses it.
     */
    private String mapRadius = "100";
    /**
     * Defaults to 1 until setDistanceUnit runs; not written to a parcel.
     */
    private int distanceUnit = 1;
    /**
     * Latitude and longitude start at 0.0 and are not parcelled, so a component read from a parcel
     * has 0.0 for both.
     */
    private double latitude;
    private double longitude;
    /**
     * Not parcelled, so it is null on a component read back from a parcel.
     */
    private ZCHtmlTag zcHtmlTag;
    private String formZCNextUrl;
    private String offlineStoredTableName;
    private boolean shouldStoredInOffline;
    private String baseFormLinkName;
    private boolean isInlineComponent;
    private boolean isNeedToIncludeQueryAlways;
    private String addRecordTitle;
    private String editRecordTitle;

    /** Java callers reach the static checks as ZCComponent.Companion.x(...), Kotlin as ZCComponent.x(...). */
    public static final Companion Companion = new Companion();

    /**
     * May be null, which is why the owner and link name getters below check it.
     */
    private ZCApplication zcApp;
    private Date defaultDate;
    /**
     * Final and not parcelled: it is filled only in place, and a component read from a parcel
     * starts with it empty.
     */
    private final List<ZCOpenUrl> openUrlList = new ArrayList<>();

    /**
     * Every field not passed here keeps its declared default; queryString stays null.
     */
    public ZCComponent(ZCApplication zcApp, ZCComponentType type, String componentName, String componentLinkName, int sequenceNumber) {
        this.zcApp = zcApp;
        this.type = type;
        this.componentName = componentName;
        this.componentLinkName = componentLinkName;
        this.sequenceNumber = sequenceNumber;
    }

    public ZCComponent(ZCApplication zcApp, ZCComponentType type, String componentName, String componentLinkName, int sequenceNumber,
                       String queryString) {
        this(zcApp, type, componentName, componentLinkName, sequenceNumber);
        this.queryString = queryString;
    }

    /** A component known by its owner and application link name alone (shortcut slots, saved state). */
    public ZCComponent(String appOwner, String appLinkName, ZCComponentType type, String componentName, String componentLinkName, int sequenceNumber) {
        // appLinkName is passed for two of ZCApplication's parameters, so an application built
        // this way has no separate value for the third one.
        this(new ZCApplication(appOwner, appLinkName, appLinkName, false, null), type, componentName, componentLinkName, sequenceNumber);
    }

    /** Screens hand a component on in their state: its application, type, names and display settings. */
    public static final Creator<ZCComponent> CREATOR = new Creator<ZCComponent>() {
        @Override
        public ZCComponent createFromParcel(Parcel in) {
            // Reads in the order writeToParcel writes; reordering one side shifts every later
            // value.
            ZCApplication app = in.readParcelable(ZCApplication.class.getClassLoader());
            // The type travels as its enum name, with null kept as null; valueOf throws
            // IllegalArgumentException for a name that ZCComponentType does not have.
            String type = in.readString();
            // Arguments evaluate left to right: name, link name, sequence number, then query
            // string, which is the order they were written.
            ZCComponent component = new ZCComponent(app, type == null ? null : ZCComponentType.valueOf(type), in.readString(), in.readString(), in.readInt(),
                    in.readString());
            // Replaces the "-1" default with the written id.
            component.componentID = in.readString();
            component.iconValue = in.readString();
            component.iconType = in.readInt();
            component.isComponentHidden = in.readInt() == 1;
            component.baseFormLinkName = in.readString();
            // As with every int flag here, only a written 1 reads back as true.
            component.isInlineComponent = in.readInt() == 1;
            return component;
        }

        @Override
        public ZCComponent[] newArray(int size) {
            return new ZCComponent[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(zcApp, flags);
        // Writes the constant's name rather than its ordinal, so reordering the enum does not
        // change what is read back.
        out.writeString(type == null ? null : type.name());
        out.writeString(componentName);
        out.writeString(componentLinkName);
        out.writeInt(sequenceNumber);
        out.writeString(queryString);
        out.writeString(componentID);
        out.writeString(iconValue);
        out.writeInt(iconType);
        out.writeInt(isComponentHidden ? 1 : 0);
        out.writeString(baseFormLinkName);
        out.writeInt(isInlineComponent ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ZCApplication getZCApp() {
        return zcApp;
    }

    public void setZCApp(ZCApplication zcApp) {
        this.zcApp = zcApp;
    }

    public String getAppOwner() {
        // Returns null when no application is set, for example when the application was written to
        // the parcel as null.
        return zcApp == null ? null : zcApp.getAppOwner();
    }

    public String getAppLinkName() {
        return zcApp == null ? null : zcApp.getAppLinkName();
    }

    /** The title shown for the component: its display name. */
    public String getCustomTitle() {
        return componentName;
    }

    /**
     * Sets the icon value and its type in one call, as they belong together.
     */
    public void setIconUnicodeValue(String iconValue, int iconType) {
        this.iconValue = iconValue;
        this.iconType = iconType;
    }

    public Date getDefaultDate() {
        return defaultDate;
    }

    public void setDefaultDate(Date defaultDate) {
        this.defaultDate = defaultDate;
    }

    /** The section list sends a calendar's default date as yyyy-MM-dd; other text gives none. */
    public void setDefaultDate(String defaultDate) {
        Date parsed = null;
        // Null and empty input both leave parsed as null, so the call clears defaultDate.
        if (defaultDate != null && !defaultDate.isEmpty()) {
            try {
                // A new formatter on each call; the English locale keeps the parse independent of
                // the device locale. The formatter is lenient by default, so a month of 13 rolls
                // into the next year rather than failing. Text after a valid yyyy-MM-dd prefix is
                // ignored.
                parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(defaultDate);
            } catch (ParseException e) {
                // Text that does not start with a parseable date clears defaultDate instead of
                // throwing.
                parsed = null;
            }
        }
        this.defaultDate = parsed;
    }

    public List<ZCOpenUrl> getOpenUrlList() {
        return openUrlList;
    }

    /**
     * Appends to the entries already held, so passing the same list twice keeps each entry twice;
     * null is ignored.
     */
    public void addOpenUrlList(List<ZCOpenUrl> openUrls) {
        if (openUrls != null) {
            openUrlList.addAll(openUrls);
        }
    }

    public boolean isListReportComponent() {
        return isListReportComponent(type);
    }

    /**
     * True for every non-null type except UNKNOWN.
     */
    public static boolean isCompTypeSupported(ZCComponentType type) {
        return type != null && type != ZCComponentType.UNKNOWN;
    }

    public static boolean isListReportComponent(ZCComponentType type) {
        // Only REPORT, GRID and SPREADSHEET count; null and every other type give false.
        return type == ZCComponentType.REPORT || type == ZCComponentType.GRID || type == ZCComponentType.SPREADSHEET;
    }

    public static boolean isListReportComponent(ZCComponent component) {
        // A null component gives false instead of throwing.
        return component != null && isListReportComponent(component.getType());
    }

    /** Reports drawn another way than as a list: calendar, kanban, map, timeline, summary, pivots. */
    public static boolean isNonListReportComponent(ZCComponentType type) {
        // Null gives false, as does any list report type.
        return type == ZCComponentType.CALENDAR || type == ZCComponentType.KANBAN || type == ZCComponentType.MAP
                || type == ZCComponentType.TIMELINE || type == ZCComponentType.SUMMARY || type == ZCComponentType.PIVOT_CHART
                || type == ZCComponentType.PIVOT_TABLE;
    }

    public static boolean isNonListReportComponent(ZCComponent component) {
        return component != null && isNonListReportComponent(component.getType());
    }

    public static final class Companion {
        /**
         * Private, so the instance in the Companion field is the only one.
         */
        private Companion() {
        }

        /**
         * Forwards to the static method of the same name; only this check and the two
         * component-based report checks are forwarded.
         */
        public boolean isCompTypeSupported(ZCComponentType type) {
            return ZCComponent.isCompTypeSupported(type);
        }

        public boolean isListReportComponent(ZCComponent component) {
            return ZCComponent.isListReportComponent(component);
        }

        public boolean isNonListReportComponent(ZCComponent component) {
            return ZCComponent.isNonListReportComponent(component);
        }
    }

    public ZCComponentType getType() {
        return type;
    }

    public void setType(ZCComponentType type) {
        this.type = type;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public String getComponentLinkName() {
        return componentLinkName;
    }

    public void setComponentLinkName(String componentLinkName) {
        this.componentLinkName = componentLinkName;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public String getComponentID() {
        return componentID;
    }

    public void setComponentID(String componentID) {
        this.componentID = componentID;
    }

    public boolean isNotificationEnabled() {
        return isNotificationEnabled;
    }

    public void setNotificationEnabled(boolean isNotificationEnabled) {
        this.isNotificationEnabled = isNotificationEnabled;
    }

    public boolean isStateLessForm() {
        return isStateLessForm;
    }

    public void setStateLessForm(boolean isStateLessForm) {
        this.isStateLessForm = isStateLessForm;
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

    public boolean isComponentHidden() {
        return isComponentHidden;
    }

    public void setComponentHidden(boolean isComponentHidden) {
        this.isComponentHidden = isComponentHidden;
    }

    public boolean isCustomLocation() {
        return isCustomLocation;
    }

    public void setCustomLocation(boolean isCustomLocation) {
        this.isCustomLocation = isCustomLocation;
    }

    public String getMapRadius() {
        return mapRadius;
    }

    public void setMapRadius(String mapRadius) {
        this.mapRadius = mapRadius;
    }

    public int getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(int distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public ZCHtmlTag getZcHtmlTag() {
        return zcHtmlTag;
    }

    public void setZcHtmlTag(ZCHtmlTag zcHtmlTag) {
        this.zcHtmlTag = zcHtmlTag;
    }

    public String getFormZCNextUrl() {
        return formZCNextUrl;
    }

    public void setFormZCNextUrl(String formZCNextUrl) {
        this.formZCNextUrl = formZCNextUrl;
    }

    public String getOfflineStoredTableName() {
        return offlineStoredTableName;
    }

    public void setOfflineStoredTableName(String offlineStoredTableName) {
        this.offlineStoredTableName = offlineStoredTableName;
    }

    /**
     * Uses get- naming for a boolean, like getNeedToIncludeQueryAlways at the end of the class.
     */
    public boolean getShouldStoredInOffline() {
        return shouldStoredInOffline;
    }

    public void setShouldStoredInOffline(boolean shouldStoredInOffline) {
        this.shouldStoredInOffline = shouldStoredInOffline;
    }

    public String getBaseFormLinkName() {
        return baseFormLinkName;
    }

    public void setBaseFormLinkName(String baseFormLinkName) {
        this.baseFormLinkName = baseFormLinkName;
    }

    public boolean isInlineComponent() {
        return isInlineComponent;
    }

    public void setInlineComponent(boolean isInlineComponent) {
        this.isInlineComponent = isInlineComponent;
    }

    /**
     * Reads the same field as getNeedToIncludeQueryAlways, so the two getters always agree.
     */
    public boolean isNeedToIncludeQueryAlways() {
        return isNeedToIncludeQueryAlways;
    }

    public void setNeedToIncludeQueryAlways(boolean isNeedToIncludeQueryAlways) {
        this.isNeedToIncludeQueryAlways = isNeedToIncludeQueryAlways;
    }

    public String getAddRecordTitle() {
        return addRecordTitle;
    }

    public void setAddRecordTitle(String addRecordTitle) {
        this.addRecordTitle = addRecordTitle;
    }

    public String getEditRecordTitle() {
        return editRecordTitle;
    }

    public void setEditRecordTitle(String editRecordTitle) {
        this.editRecordTitle = editRecordTitle;
    }


    /**
     * A second getter for isNeedToIncludeQueryAlways under get- naming; it returns the same field
     * as isNeedToIncludeQueryAlways.
     */
    public boolean getNeedToIncludeQueryAlways() {
        return isNeedToIncludeQueryAlways;
    }
}
