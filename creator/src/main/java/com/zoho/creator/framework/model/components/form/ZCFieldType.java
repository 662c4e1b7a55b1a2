/*
 * Maps each field type to the integer code the server sends and to a printable name, and sorts the
 * types into families through static predicates. getFieldType turns a code back into a constant
 * and falls back to UNKNOWN. The is...Field methods compare by identity, so a null type gives
 * false. The predicates build on each other: isChoiceField joins the single-choice and
 * multi-choice sets, and isBulkEditUNSupportedField reuses isMediaField before adding its own
 * types.
 */
package com.zoho.creator.framework.model.components.form;

/** Field types; each has the integer code the server sends and the name it prints. */
public enum ZCFieldType {
    SINGLE_LINE(1, "SINGLE LINE"), MULTI_LINE(2, "MULTI LINE"), EMAIL(3, "EMAIL"), RICH_TEXT(4, "RICH TEXT"),
    NUMBER(5, "NUMBER"), DECIMAL(6, "DECIMAL"), PERCENTAGE(7, "PERCENTAGE"), CURRENCY(8, "CURRENCY"),
    DATE(9, "DATE"), DATE_TIME(10, "DATE TIME"), TIME(11, "TIME"), DROPDOWN(12, "DROPDOWN"), RADIO(13, "RADIO"),
    MULTISELECT(14, "MULTISELECT"), CHECKBOXES(15, "CHECKBOXES"), DECISION_CHECK_BOX(16, "DECISION CHECK BOX"),
    URL(17, "URL"), IMAGE(18, "IMAGE"), FILE_UPLOAD(19, "FILE UPLOAD"), AUDIO(20, "AUDIO"), VIDEO(21, "VIDEO"),
    SIGNATURE(22, "SIGNATURE"), AUTO_NUMBER(23, "AUTO NUMBER"), FORMULA(24, "FORMULA"), SUB_FORM(25, "SUB FORM"),
    SECTION(26, "SECTION"), NOTES(27, "NOTES"), PASSWORD(28, "PASSWORD"), PHONE_NUMBER(29, "PHONE NUMBER"),
    NAME(30, "NAME"), ADDRESS(31, "ADDRESS"), USERS(32, "USERS"), USERS_MULTISELECT(33, "USERS MULTISELECT"),
    INTEGRATION(34, "INTEGRATION"), EXTERNAL_FIELD(35, "EXTERNAL FIELD"), EXTERNAL_LINK(36, "EXTERNAL LINK"),
    AR_FIELD(37, "AR FIELD"), UNKNOWN(-1, "UNKNOWN");

    /**
     * Set once per constant, and no two constants share a code, so the first match in getFieldType
     * is the only match.
     */
    private final int fieldTypeIntegerConstant;
    private final String displayName;

    ZCFieldType(int code, String displayName) {
        this.fieldTypeIntegerConstant = code;
        this.displayName = displayName;
    }

    public int getFieldTypeIntegerConstant() {
        return fieldTypeIntegerConstant;
    }

    /**
     * Returns the spaced name, for example "DATE TIME" for DATE_TIME, while name() still gives
     * "DATE_TIME". valueOf expects the latter form, so a printed value cannot be passed back to
     * valueOf.
     */
    @Override
    public String toString() {
        return displayName;
    }

    /**
     * Scans the constants in declaration order. For example, 12 gives DROPDOWN, 99 or 0 match
     * nothing and give UNKNOWN, and -1 gives UNKNOWN by matching it directly; the result is never
     * null.
     */
    public static ZCFieldType getFieldType(int code) {
        for (ZCFieldType type : values()) {
            if (type.fieldTypeIntegerConstant == code) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public static boolean isNumberField(ZCFieldType type) {
        return type == NUMBER || type == DECIMAL || type == PERCENTAGE || type == CURRENCY;
    }

    public static boolean isSingleChoiceField(ZCFieldType type) {
        return type == DROPDOWN || type == RADIO || type == USERS;
    }

    public static boolean isMultiChoiceField(ZCFieldType type) {
        return type == MULTISELECT || type == CHECKBOXES || type == USERS_MULTISELECT;
    }

    public static boolean isChoiceField(ZCFieldType type) {
        return isSingleChoiceField(type) || isMultiChoiceField(type);
    }

    public static boolean isPhotoField(ZCFieldType type) {
        return type == IMAGE;
    }

    public static boolean isImageField(ZCFieldType type) {
        // Unlike isPhotoField, which accepts only IMAGE, this also counts SIGNATURE.
        return type == IMAGE || type == SIGNATURE;
    }

    public static boolean isMediaField(ZCFieldType type) {
        return type == IMAGE || type == SIGNATURE || type == FILE_UPLOAD || type == AUDIO || type == VIDEO;
    }

    /** No field type here is filled by the server's AI calculation. */
    public static boolean isZiaField(ZCFieldType type) {
        return false;
    }

    /**
     * True for the five media types plus the listed types. For example, SUB_FORM gives true, while
     * SINGLE_LINE and a null type give false.
     */
    public static boolean isBulkEditUNSupportedField(ZCFieldType type) {
        return isMediaField(type) || type == SUB_FORM || type == FORMULA || type == AUTO_NUMBER || type == SECTION
                || type == NOTES || type == AR_FIELD || type == PASSWORD || type == UNKNOWN;
    }

}
