/*
 * Holds one record: its id, its ordered list of field values, and a map from field link name to
 * value that is built from that list. It also carries display and state data such as the comment
 * count, selection, sync status, event title colors, a blueprint flag and coordinates. The
 * constructor builds the map once. getRecordValue reads only the map, and the display methods read
 * the map or the list. setValues does not rebuild the map, so buildRecordValueMap must be called
 * afterwards for lookups to see the new values.
 */
package com.zoho.creator.framework.model.components.report;

import com.zoho.creator.framework.model.conversation.ZCConversation;

import java.util.HashMap;
import java.util.List;

/** A record: its id and one value per field. */
public class ZCRecord {
    private String recordId;
    private List<ZCRecordValue> values;
    /**
     * Derived from values. It goes stale when values changes without a call to
     * buildRecordValueMap.
     */
    private HashMap<String, ZCRecordValue> recordValueMap;
    private int commentsCount;
    private ZCConversation conversation;
    private ZCRecordAction onTapRecordAction;
    private ZCRecordAction navigationMenuActionInSummary;
    private boolean isSelected;
    private boolean syncStatus;
    private String eventTitle;
    private String eventTitleBgColor;
    private String eventTitleTextColor;
    private boolean isBlueprint;
    private boolean isOpenedInRecordSummary;
    /**
     * Boxed Double, so null can stand for "no location", which a primitive could not express.
     */
    private Double latitude;
    private Double longitude;

    public ZCRecord(String recordId, List<ZCRecordValue> values) {
        this.recordId = recordId;
        this.values = values;
        // Built here so lookups by field name work right after construction.
        buildRecordValueMap();
    }

    /** Indexes the values by their field's link name. */
    public void buildRecordValueMap() {
        // A fresh map replaces the old one instead of clearing it, so a map handed out earlier by
        // getRecordValueMap keeps its old contents.
        HashMap<String, ZCRecordValue> map = new HashMap<>();
        if (values != null) {
            for (ZCRecordValue value : values) {
                // Values without a field are skipped, so they stay in the list but cannot be found
                // by name. When two values share a field name, the later one in the list wins.
                if (value.getField() != null) {
                    map.put(value.getField().getFieldName(), value);
                }
            }
        }
        recordValueMap = map;
    }

    public ZCRecordValue getRecordValue(String fieldName) {
        // Returns null when the map was set to null or the name is not in it.
        return recordValueMap == null ? null : recordValueMap.get(fieldName);
    }

    /** The first value shown for the record, or the given fields' first when names are given. */
    public String getPrimaryDisplay(List<String> fieldNames) {
        return getDisplay(fieldNames, 0);
    }

    public String getSecondaryDisplay(List<String> fieldNames) {
        return getDisplay(fieldNames, 1);
    }

    /**
     * When field names are given, index picks a name and the value is looked up by that name.
     * Otherwise index picks a value by position in the list. For example, with names ["title",
     * "status"], index 1 reads the "status" value; with null names, index 1 reads the second value
     * in the list.
     */
    private String getDisplay(List<String> fieldNames, int index) {
        ZCRecordValue value = null;
        if (fieldNames != null) {
            // A names list shorter than index + 1 leaves value null, and the method returns ""
            // instead of throwing.
            if (index < fieldNames.size()) {
                value = getRecordValue(fieldNames.get(index));
            }
        } else if (values != null && index < values.size()) {
            value = values.get(index);
        }
        if (value == null) {
            return "";
        }
        String display = value.getDisplayValue();
        // Prefers the display value, falls back to the raw value, then to "", so the result is
        // never null.
        return display != null ? display : (value.getValue() != null ? value.getValue() : "");
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public List<ZCRecordValue> getValues() {
        return values;
    }

    public void setValues(List<ZCRecordValue> values) {
        // Only replaces the list; recordValueMap still indexes the old values until
        // buildRecordValueMap runs.
        this.values = values;
    }

    public HashMap<String, ZCRecordValue> getRecordValueMap() {
        return recordValueMap;
    }

    public void setRecordValueMap(HashMap<String, ZCRecordValue> recordValueMap) {
        this.recordValueMap = recordValueMap;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public ZCConversation getConversation() {
        return conversation;
    }

    public void setConversation(ZCConversation conversation) {
        this.conversation = conversation;
    }

    public ZCRecordAction getOnTapRecordAction() {
        return onTapRecordAction;
    }

    public void setOnTapRecordAction(ZCRecordAction onTapRecordAction) {
        this.onTapRecordAction = onTapRecordAction;
    }

    public ZCRecordAction getNavigationMenuActionInSummary() {
        return navigationMenuActionInSummary;
    }

    public void setNavigationMenuActionInSummary(ZCRecordAction navigationMenuActionInSummary) {
        this.navigationMenuActionInSummary = navigationMenuActionInSummary;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /** True once an offline record has been synced to the server. */
    public boolean getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(boolean syncStatus) {
        this.syncStatus = syncStatus;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public void setEventTitle(String eventTitle) {
        this.eventTitle = eventTitle;
    }

    public String getEventTitleBgColor() {
        return eventTitleBgColor;
    }

    public void setEventTitleBgColor(String eventTitleBgColor) {
        this.eventTitleBgColor = eventTitleBgColor;
    }

    public String getEventTitleTextColor() {
        return eventTitleTextColor;
    }

    public void setEventTitleTextColor(String eventTitleTextColor) {
        this.eventTitleTextColor = eventTitleTextColor;
    }

    public boolean isBlueprint() {
        return isBlueprint;
    }

    public void setBlueprint(boolean isBlueprint) {
        this.isBlueprint = isBlueprint;
    }

    public boolean isOpenedInRecordSummary() {
        return isOpenedInRecordSummary;
    }

    public void setOpenedInRecordSummary(boolean isOpenedInRecordSummary) {
        this.isOpenedInRecordSummary = isOpenedInRecordSummary;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

}
