/*
 * Describes one field as placed in a record summary: its field type code, its display and field
 * names, and its font size, font style and opacity. Only the type and the names are required at
 * construction. The styling fields stay at 0 or null until their setters run.
 */
package com.zoho.creator.framework.model.components.report;

/** A cell of a record summary tab: a field with its look. */
public class ZCCell {
    private int fieldType;
    private String displayName;
    private String fieldName;
    /**
     * Stays 0 until setFontSize is called, so 0 also stands for "not set".
     */
    private int fontSize;
    private String fontStyle;
    /**
     * Kept as text, not a number; the string is stored exactly as given.
     */
    private String opacity;

    public ZCCell(int fieldType, String displayName, String fieldName) {
        this.fieldType = fieldType;
        this.displayName = displayName;
        this.fieldName = fieldName;
    }

    public int getFieldType() {
        return fieldType;
    }

    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
    }

    public String getOpacity() {
        return opacity;
    }

    public void setOpacity(String opacity) {
        this.opacity = opacity;
    }

}
