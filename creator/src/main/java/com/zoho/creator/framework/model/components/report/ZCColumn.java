/*
 * Adds report state to a form field: whether it comes from a related form, an optional search
 * condition, a sort mode, the group-by order, a width and nested sub-columns. copy() duplicates
 * this state deeply, so a caller can change the search or sort of the copy while the original
 * keeps its own.
 */
package com.zoho.creator.framework.model.components.report;

import com.zoho.creator.framework.model.components.form.ZCField;
import com.zoho.creator.framework.model.components.form.ZCFieldType;

import java.util.ArrayList;
import java.util.List;

/** A column of a report: a field with its sort, group and search state. */
public class ZCColumn extends ZCField {
    private boolean isRelatedField;
    private ZCCondition condition;
    /**
     * Holds one of SORT_NONE, SORT_ASCENDING or SORT_DESCENDING; the default 0 is SORT_NONE.
     * setSortValue stores any int without checking the range.
     */
    private int sortValue;
    /**
     * Starts true, so a grouped column reads as ascending until set otherwise.
     */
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


    /**
     * Starts as an empty list rather than null. getSubColumns returns this list itself, so a
     * caller that adds to it changes this column.
     */
    private List<ZCColumn> subColumns = new ArrayList<>();

    /** The parts of a composite column (a name's first and last name), each searchable on its own. */
    public List<ZCColumn> getSubColumns() {
        return subColumns;
    }

    public void setSubColumns(List<ZCColumn> subColumns) {
        this.subColumns = subColumns;
    }

    /** A copy with the same search condition, sort and sub-columns, to edit without changing this one. */
    public ZCColumn copy() {
        ZCColumn copy = new ZCColumn(getFieldName(), getType(), getDisplayName());
        copy.isRelatedField = isRelatedField;
        // A new condition object carries the operator and value, so editing the copy's condition
        // leaves this column's condition untouched; a null condition stays null.
        copy.condition = condition == null ? null : new ZCCondition(condition.getOperator(), condition.getValue());
        copy.sortValue = sortValue;
        copy.isSortOrderForGroupByAscending = isSortOrderForGroupByAscending;
        copy.columnWidth = columnWidth;
        // The base view is not a field of this class, so it is carried over through the inherited
        // accessors.
        copy.setBaseView(getBaseView());
        // Each sub-column is copied through copy() as well, so nested levels at any depth are
        // duplicated in their original order.
        for (ZCColumn subColumn : subColumns) {
            copy.subColumns.add(subColumn.copy());
        }
        return copy;
    }
}
