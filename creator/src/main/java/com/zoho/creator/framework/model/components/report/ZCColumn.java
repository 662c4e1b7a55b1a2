package com.zoho.creator.framework.model.components.report;

import com.zoho.creator.framework.model.components.form.ZCField;
import com.zoho.creator.framework.model.components.form.ZCFieldType;

/** A column of a report: a field with its sort, group and search state. */
public class ZCColumn extends ZCField {
    private boolean isRelatedField;
    private ZCCondition condition;
    private int sortValue;
    private boolean isSortOrderForGroupByAscending = true;
    private int columnWidth;

    public static final int SORT_NONE = 0;
    public static final int SORT_ASCENDING = 1;
    public static final int SORT_DESCENDING = 2;

    public ZCColumn(String fieldName, ZCFieldType type, String displayName) {
        super(fieldName, type, displayName);
    }

    public boolean isRelatedField() {
        return isRelatedField;
    }

    public void setRelatedField(boolean isRelatedField) {
        this.isRelatedField = isRelatedField;
    }

    public ZCCondition getCondition() {
        return condition;
    }

    public void setCondition(ZCCondition condition) {
        this.condition = condition;
    }

    public int getSortValue() {
        return sortValue;
    }

    public void setSortValue(int sortValue) {
        this.sortValue = sortValue;
    }

    public boolean isSortOrderForGroupByAscending() {
        return isSortOrderForGroupByAscending;
    }

    public void setSortOrderForGroupByAscending(boolean isSortOrderForGroupByAscending) {
        this.isSortOrderForGroupByAscending = isSortOrderForGroupByAscending;
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

}
