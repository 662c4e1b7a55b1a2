package com.zoho.creator.framework.model.components;

import java.util.Locale;

public enum ZCComponentType {
    FORM, REPORT, CALENDAR, KANBAN, MAP, TIMELINE, GRID, SPREADSHEET, SUMMARY, PIVOT_CHART, PIVOT_TABLE,
    PAGE, ZML_PAGE, RECORD_SUMMARY, GLOBAL_SEARCH, SETTINGS, APPROVALS_PENDING, APPROVALS_COMPLETED, UNKNOWN;

    /**
     * The type for a component type name sent by the server ("form", "zml_page", ...), matched
     * without regard to case. Approval components come as link names ending in "pending" or
     * "completed". Anything else is UNKNOWN.
     */
    public static ZCComponentType getComponentType(String type) {
        if (type == null) {
            return UNKNOWN;
        }
        String name = type.trim().toUpperCase(Locale.ENGLISH).replace(' ', '_');
        for (ZCComponentType componentType : values()) {
            if (componentType.name().equals(name)) {
                return componentType;
            }
        }
        if (name.endsWith("PENDING")) {
            return APPROVALS_PENDING;
        } else if (name.endsWith("COMPLETED")) {
            return APPROVALS_COMPLETED;
        }
        return UNKNOWN;
    }

}
