/*
 * Holds one group of a grouped report: the header values that name it, its records, and a map from
 * a date to that date's records. toString joins the header values for display.
 */
package com.zoho.creator.framework.model.components.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/** A group of a grouped report: its header values and records. */
public class ZCGroup {
    private List<String> groupHeaderValues = new ArrayList<>();
    private List<ZCRecord> groupRecords = new ArrayList<>();
    /**
     * Keyed by Date, whose equals compares milliseconds, so two keys match only when they are the
     * same instant.
     */
    private HashMap<Date, List<ZCRecord>> eventRecordsMap = new HashMap<>();

    public ZCGroup(List<String> groupHeaderValues) {
        this.groupHeaderValues = groupHeaderValues;
    }

    @Override
    public String toString() {
        // Joins with a comma and a space, so the header values "North" and "Open" give "North,
        // Open". A null list makes String.join throw a NullPointerException.
        return String.join(", ", groupHeaderValues);
    }

    public List<String> getGroupHeaderValues() {
        return groupHeaderValues;
    }

    public void setGroupHeaderValues(List<String> groupHeaderValues) {
        this.groupHeaderValues = groupHeaderValues;
    }

    public List<ZCRecord> getGroupRecords() {
        return groupRecords;
    }

    public void setGroupRecords(List<ZCRecord> groupRecords) {
        this.groupRecords = groupRecords;
    }

    public HashMap<Date, List<ZCRecord>> getEventRecordsMap() {
        return eventRecordsMap;
    }

    public void setEventRecordsMap(HashMap<Date, List<ZCRecord>> eventRecordsMap) {
        this.eventRecordsMap = eventRecordsMap;
    }

}
