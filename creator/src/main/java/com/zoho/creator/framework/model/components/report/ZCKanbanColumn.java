package com.zoho.creator.framework.model.components.report;

import java.util.ArrayList;
import java.util.List;

/** A column of a kanban report: one value of its grouping field with its records. */
public class ZCKanbanColumn {
    private String columnValue;
    private String displayValue;
    private int recordCount;
    private boolean isLastReached;
    private List<ZCRecord> records = new ArrayList<>();
    private ZCRecord selectedRecordForUpdate;

    public ZCKanbanColumn(String columnValue, String displayValue) {
        this.columnValue = columnValue;
        this.displayValue = displayValue;
    }

    public String getColumnValue() {
        return columnValue;
    }

    public void setColumnValue(String columnValue) {
        this.columnValue = columnValue;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public boolean isLastReached() {
        return isLastReached;
    }

    public void setLastReached(boolean isLastReached) {
        this.isLastReached = isLastReached;
    }

    public List<ZCRecord> getRecords() {
        return records;
    }

    public void setRecords(List<ZCRecord> records) {
        this.records = records;
    }

    public ZCRecord getSelectedRecordForUpdate() {
        return selectedRecordForUpdate;
    }

    public void setSelectedRecordForUpdate(ZCRecord selectedRecordForUpdate) {
        this.selectedRecordForUpdate = selectedRecordForUpdate;
    }

    /** The column's title, as its tab shows it. */
    public String getKanbanColumntitle() {
        return displayValue;
    }

    /** The count of the column's records, as its tab's badge shows it. */
    public int getKanbanColumnTotalRecordsCount() {
        return recordCount;
    }

    /** Every column of a board takes the records dropped on it. */
    public boolean isDropAllowed() {
        return true;
    }

}
