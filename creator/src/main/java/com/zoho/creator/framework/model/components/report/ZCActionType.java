package com.zoho.creator.framework.model.components.report;

/** Report and record actions; each has the integer code the server sends in layouts. */
public enum ZCActionType {
    CUSTOM_ACTION(0), ADD(1), EDIT(2), DELETE(3), DUPLICATE(4), BULK_EDIT(5), EXPORT(6), PRINT(7), SEARCH(8),
    FILTER(9), GROUP_BY(10), SORT(11), RECORD_SUMMARY(12), BLUEPRINT_TRANSITION(13), SAVE_OFFLINE(14),
    GO_OFFLINE(15), GO_ONLINE(16), REMOVE_OFFLINE(17), ENABLE_NOTIFICATIONS(18), DISABLE_NOTIFICATIONS(19),
    EXPORT_SELECTED_RECORD(20), EXPORT_WHOLE_REPORT(21), SEND_AS_LINK(22), SHOW_HIDE_COLUMN(23), UNKNOWN(-1);

    private final int code;

    ZCActionType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static ZCActionType getActionType(int code) {
        for (ZCActionType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /** Grouping, sorting, column choice and bulk edit exist only in list reports. */
    public static boolean isAllowedActionInView(ZCActionType type, boolean isListReport) {
        if (type == UNKNOWN) {
            return false;
        }
        return isListReport || !(type == BULK_EDIT || type == GROUP_BY || type == SORT || type == SHOW_HIDE_COLUMN);
    }

    /** These actions need the report's own permission (isAddAllowed, ...). */
    public static boolean isPermissionRequiredField(ZCActionType type) {
        return type == ADD || type == EDIT || type == BULK_EDIT || type == DELETE || type == DUPLICATE
                || type == EXPORT || type == PRINT;
    }

}
