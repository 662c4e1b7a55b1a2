/*
 * ZCReport keeps the state of one report screen: its columns, the records loaded so far, filters,
 * grouping, kanban columns, permissions, layouts and calendar settings. Records arrive a page at a
 * time from ZOHOCreatorReportUtil.INSTANCE.loadMoreRecords, and addRecords and clearRecords call
 * regroupRecords after every change so the groups follow the records. Group-by columns must be set
 * before records are added, because setGroupByColumns does not regroup by itself. Calendar loading
 * pulls pages until lastReached or an empty page, then placeCalendarRecords maps each day to its
 * records using startDateField, endDateField and dateFormat. placeKanbanRecords spreads the loaded
 * records over the kanban columns by the value of the first group-by column.
 */
package com.zoho.creator.framework.model.components.report;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.utils.ZOHOCreatorReportUtil;

import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.model.components.form.ZCField;
import com.zoho.creator.framework.model.components.page.ZCHtmlTag;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/** A report: its columns, records, filters, layouts, actions and the view state of its screens. */
public class ZCReport extends ZCBaseReport {
    /**
     * Loaded records in the order the pages arrived; groups, kanban columns and calendar days are
     * all derived from this list.
     */
    private List<ZCRecord> records = new ArrayList<>();
    /**
     * True once no further page is expected; clearRecords resets it to false so loading can start
     * over.
     */
    private boolean lastReached;
    private List<ZCFilter> filters = new ArrayList<>();
    /**
     * Set to true by addFilters and never reset here; only setFiltersAddedBoolean clears it.
     */
    private boolean filtersAddedBoolean;
    private List<ZCCustomFilter> customFilters = new ArrayList<>();
    private ZCCustomFilter selectedCustomFilter;
    private List<ZCColumn> groupByColumns = new ArrayList<>();
    private List<ZCColumn> zcColumnsTemp = new ArrayList<>();
    private List<ZCColumn> sortByColumns = new ArrayList<>();
    /**
     * Unlike the other list fields this one starts as null, so callers must check for null before
     * using it.
     */
    private List<ZCColumn> offlineGroupByColumns;
    /**
     * Rebuilt as a new list by regroupRecords rather than changed in place, so a list taken from
     * getGroups before a regroup keeps the old groups.
     */
    private List<ZCGroup> groups = new ArrayList<>();
    private boolean isEmptyGrouped;
    /**
     * Written by regroupRecords: false when there are no group-by columns, true otherwise, even if
     * there are no records.
     */
    private boolean isGrouped;
    private List<String> groupedListLinkNames;
    private List<ZCKanbanColumn> kanbanColumns = new ArrayList<>();
    private int currentKanbanColumn;
    private ZCKanbanColumn fromKanbanColumnForUpdate;
    private ZCKanbanColumn toKanbanColumnForUpdate;
    private boolean isKanbanColumnRecordCountEnabled;
    private List<ZCAction> customActions = new ArrayList<>();
    private boolean isAddAllowed;
    private boolean isEditAllowed;
    private boolean isBulkEditAllowed;
    private boolean isDeleteAllowed;
    private boolean isDuplicateAllowed;
    private boolean isExportAllowed;
    private boolean isPrintAllowed;
    private boolean isCommentsEnabled;
    private boolean isReadOnlyComments;
    private List<ZCDatablock> quickViewDatablocksList = new ArrayList<>();
    private List<ZCDatablock> detailViewDatablocksList = new ArrayList<>();
    private boolean gridView;
    private List<ZCField> recordListingColumns = new ArrayList<>();
    private ZCRecordAction navigationMenuAction;
    private ZCRecordAction headerMenuAction;
    private ZCRecordAction navigationMenuActionInSummary;
    private ZCRecordAction quickViewOnTapRecordAction;
    private boolean recordMenuActionsForQuickViewPresent;
    private boolean isCustomLayout;
    private boolean isLayoutsTagFound;
    private List<ZCTab> zcTabs = new ArrayList<>();
    private String primaryLinkName;
    private boolean isPageNumberEnabled;
    private ZCField baseLookupField;
    private ZCReport baseReportForRelatedDataBlockCase;
    private String baseRecordIdForRelatedDataBlockCase;
    private ZCDatablock parentDataBlockObjectForRelatedDataBlockCase;
    private HashMap<String, ZCReport> relatedDatablocksViewMap = new HashMap<>();
    /**
     * Cache of applications for related blocks, keyed by application link name and filled lazily
     * by getSubformZCApplicationObject.
     */
    private HashMap<String, ZCApplication> subformApplicationMap = new HashMap<>();
    private Calendar calendarInstance;
    private int calendarReportGroupPosition = -1;
    private int calendarReportType;
    private boolean isCalenderDayView;
    /**
     * Month and year of the last loadCalendarRecords call, stored after its records were loaded.
     */
    private ZCPair<Integer, Integer> recordsMonthYear;
    private int weekStartsOnValue = 1;
    /**
     * Base pattern for reading calendar date values; getDateValue also tries it with a time of
     * seconds or minutes appended, always with English month names.
     */
    private String dateFormat = "dd-MMM-yyyy";
    private Date defaultDate;
    private String defaultViewType;
    private ZCField startDateField;
    private ZCField endDateField;
    private double latitude;
    private double longitude;
    private boolean recInSpecificLocOFMap;

    private boolean padding;
    /**
     * Final and only appended to, so columns added earlier stay for the life of the report.
     */
    private final List<ZCColumn> columns = new ArrayList<>();

    public ZCReport(ZCApplication zcApp, ZCComponentType type, String componentName, String componentLinkName) {
        super(zcApp, type, componentName, componentLinkName);
    }

    public ZCReport(ZCApplication zcApp, ZCComponentType type, String componentName, String componentLinkName, String queryString) {
        super(zcApp, type, componentName, componentLinkName, queryString);
    }

    public List<ZCColumn> getColumns() {
        return columns;
    }

    /** Columns come as ZCColumn; any other field is taken as a column of the same name and type. */
    public void addColumns(List<? extends ZCField> toAdd) {
        for (ZCField field : toAdd) {
            if (field instanceof ZCColumn) {
                columns.add((ZCColumn) field);
            } else {
                ZCColumn column = new ZCColumn(field.getFieldName(), field.getType(), field.getDisplayName());
                column.setSubForm(field.getSubForm());
                columns.add(column);
            }
        }
    }

    /**
     * Linear search by field name that returns the first match; a null name or an unknown name
     * gives null, because equals(null) is false.
     */
    public ZCColumn getColumn(String fieldName) {
        for (ZCColumn column : columns) {
            if (column.getFieldName() != null && column.getFieldName().equals(fieldName)) {
                return column;
            }
        }
        return null;
    }

    /**
     * Regroups the whole list rather than only the new records, so each page costs time in
     * proportion to all records loaded so far.
     */
    public void addRecords(List<ZCRecord> toAdd) {
        records.addAll(toAdd);
        regroupRecords();
    }

    /**
     * Regrouping after the clear leaves groups empty; isGrouped stays true if group-by columns are
     * set.
     */
    public void clearRecords() {
        records.clear();
        lastReached = false;
        regroupRecords();
    }

    /**
     * With group-by columns, the records (in their order, which the server sorts by those columns
     * first) fall into groups of equal values of those columns; without, the report is not grouped.
     */
    public void regroupRecords() {
        // A null list is treated like an empty one.
        if (groupByColumns == null || groupByColumns.isEmpty()) {
            isGrouped = false;
            groups = new ArrayList<>();
            return;
        }
        List<ZCGroup> grouped = new ArrayList<>();
        ZCGroup current = null;
        for (ZCRecord record : records) {
            List<String> headerValues = new ArrayList<>();
            for (ZCColumn column : groupByColumns) {
                ZCRecordValue value = record.getRecordValue(column.getFieldName());
                // A missing value or one without a display value counts as "", so such records
                // group together with blank-valued ones.
                headerValues.add(value == null || value.getDisplayValue() == null ? "" : value.getDisplayValue());
            }
            // List.equals compares header values one by one and in order, so two group-by columns
            // must both match for a record to join the current group.
            if (current == null || !current.getGroupHeaderValues().equals(headerValues)) {
                current = new ZCGroup(headerValues);
                current.setGroupRecords(new ArrayList<>());
                grouped.add(current);
            }
            current.getGroupRecords().add(record);
        }
        groups = grouped;
        isGrouped = true;
    }

    /** Copies of the columns with their search conditions, for a screen that edits them before they apply. */
    public List<ZCColumn> getCopiedColumns(List<ZCColumn> toCopy) {
        List<ZCColumn> copies = new ArrayList<>();
        for (ZCColumn column : toCopy) {
            copies.add(column.copy());
        }
        return copies;
    }

    /** The columns a search screen is editing (cleared when it closes). */
    public List<ZCColumn> getZcColumnsTemp() {
        return zcColumnsTemp;
    }

    public void setZcColumnsTemp(List<ZCColumn> zcColumnsTemp) {
        this.zcColumnsTemp = zcColumnsTemp;
    }

    public boolean isGridView() {
        // Reads the same field as getGridView.
        return getGridView();
    }

    public boolean isLastReached() {
        return lastReached;
    }

    /**
     * Appends to the existing filters, so calling it twice with the same list repeats them.
     */
    public void addFilters(List<ZCFilter> toAdd) {
        filters.addAll(toAdd);
        filtersAddedBoolean = true;
    }

    /**
     * Same field as isEditAllowed.
     */
    public boolean getEditAllowed() {
        return isEditAllowed;
    }

    public void setEditAllowed(boolean editAllowed) {
        this.isEditAllowed = editAllowed;
    }

    /**
     * Same field as isDeleteAllowed.
     */
    public boolean getDeleteAllowed() {
        return isDeleteAllowed;
    }

    public void setDeleteAllowed(boolean deleteAllowed) {
        this.isDeleteAllowed = deleteAllowed;
    }

    public boolean isCommentsEnabled() {
        return isCommentsEnabled;
    }

    public boolean isPadding() {
        return padding;
    }

    public void setisPadding(boolean padding) {
        this.padding = padding;
    }

    public void setCustomLayout(boolean customLayout) {
        this.isCustomLayout = customLayout;
    }

    public boolean isRecordMenuActionsForQuickViewAvailable() {
        return recordMenuActionsForQuickViewPresent;
    }

    public void setPageNumberEnabled(boolean enabled) {
        this.isPageNumberEnabled = enabled;
    }

    /** Records of a related block may live in another application of the same owner. */
    public ZCApplication getSubformZCApplicationObject(String appLinkName) {
        if (appLinkName == null || appLinkName.isEmpty() || appLinkName.equals(getAppLinkName())) {
            return getZCApp();
        }
        ZCApplication application = subformApplicationMap.get(appLinkName);
        if (application == null) {
            application = new ZCApplication(getAppOwner(), appLinkName, appLinkName, false, null);
            // The environment is copied only when the entry is created, so later environment
            // changes are not passed on to applications already in the cache.
            application.setCurrentEnvironment(getZCApp().getCurrentEnvironment());
            subformApplicationMap.put(appLinkName, application);
        }
        return application;
    }

    /**
     * Whether an embedding tag lets an action show: search, filter, group and sort need the header
     * menu, print needs printing allowed in the summary.
     */
    public static boolean canAddZCAction(ZCHtmlTag htmlTag, ZCActionType type) {
        return canAddZCAction(htmlTag, type, false);
    }

    /**
     * A null tag means the report is not embedded, so every action is allowed; action types other
     * than the five listed are always allowed.
     */
    public static boolean canAddZCAction(ZCHtmlTag htmlTag, ZCActionType type, boolean isTabletUser) {
        if (htmlTag == null) {
            return true;
        }
        switch (type) {
            case SEARCH:
            case FILTER:
            case GROUP_BY:
            case SORT:
                return htmlTag.isHeaderMenuAllowed();
            case PRINT:
                return htmlTag.isPrintAllowedInSummary();
            default:
                return true;
        }
    }

    /** Adds the device-side actions (keeping a report offline) to a list report's menu. */
    public static void addMobileSpecificActions(ZCReport report, ZCRecordAction menuAction, boolean addMobileActions, boolean isQuickView) {
        if (!addMobileActions || menuAction == null || report.getZCApp() == null || !report.getZCApp().isOfflineSupported()) {
            return;
        }
        menuAction.addAction(new ZCAction(ZCActionType.SAVE_OFFLINE, "Save offline", "zc_save_offline"));
    }

    /** The key under which screens showing this report hear of its newer copies. */
    public String getUniqueID() {
        return getAppOwner() + "_" + getAppLinkName() + "_" + getComponentLinkName();
    }

    /** The next page of records (not yet added; the caller adds them). Blocks on the network. */
    public List<ZCRecord> loadMore(boolean isForced, boolean isInitial, ZCComponent component) throws ZCException {
        return ZOHOCreatorReportUtil.INSTANCE.loadMoreRecords(this, component);
    }

    /** Replaces the records with the first page again. Blocks on the network. */
    public void reloadRecords(boolean isDateCriteriaEdit, boolean isClearCriteriaEdit, ZCComponent component, int totalRecordsToBeShown) throws ZCException {
        getReloadRecords(isDateCriteriaEdit, isClearCriteriaEdit, component);
    }

    /**
     * Clears first, so if the load throws, the report is left with no records and lastReached
     * false. Returns the live records list, not a copy.
     */
    public List<ZCRecord> getReloadRecords(boolean isDateCriteriaEdit, boolean isClearCriteriaEdit, ZCComponent component) throws ZCException {
        clearRecords();
        List<ZCRecord> page = ZOHOCreatorReportUtil.INSTANCE.loadMoreRecords(this, component);
        addRecords(page);
        return records;
    }

    public List<ZCRecord> getRecords() {
        return records;
    }

    /**
     * Replaces the list without regrouping; call regroupRecords afterwards or groups keep the
     * previous records.
     */
    public void setRecords(List<ZCRecord> records) {
        this.records = records;
    }

    public boolean getLastReached() {
        return lastReached;
    }

    public void setLastReached(boolean lastReached) {
        this.lastReached = lastReached;
    }

    public List<ZCFilter> getFilters() {
        return filters;
    }

    public void setFilters(List<ZCFilter> filters) {
        this.filters = filters;
    }

    public boolean getFiltersAddedBoolean() {
        return filtersAddedBoolean;
    }

    public void setFiltersAddedBoolean(boolean filtersAddedBoolean) {
        this.filtersAddedBoolean = filtersAddedBoolean;
    }

    public List<ZCCustomFilter> getCustomFilters() {
        return customFilters;
    }

    public void setCustomFilters(List<ZCCustomFilter> customFilters) {
        this.customFilters = customFilters;
    }

    public ZCCustomFilter getSelectedCustomFilter() {
        return selectedCustomFilter;
    }

    public void setSelectedCustomFilter(ZCCustomFilter selectedCustomFilter) {
        this.selectedCustomFilter = selectedCustomFilter;
    }

    public List<ZCColumn> getGroupByColumns() {
        return groupByColumns;
    }

    /**
     * Does not regroup; the new columns only take effect on the next addRecords, clearRecords or
     * regroupRecords.
     */
    public void setGroupByColumns(List<ZCColumn> groupByColumns) {
        this.groupByColumns = groupByColumns;
    }

    public List<ZCColumn> getSortByColumns() {
        return sortByColumns;
    }

    public void setSortByColumns(List<ZCColumn> sortByColumns) {
        this.sortByColumns = sortByColumns;
    }

    public List<ZCColumn> getOfflineGroupByColumns() {
        return offlineGroupByColumns;
    }

    /**
     * Stored only; regroupRecords reads groupByColumns, not this list.
     */
    public void setOfflineGroupByColumns(List<ZCColumn> offlineGroupByColumns) {
        this.offlineGroupByColumns = offlineGroupByColumns;
    }

    public List<ZCGroup> getGroups() {
        return groups;
    }

    /**
     * Overwritten the next time regroupRecords runs.
     */
    public void setGroups(List<ZCGroup> groups) {
        this.groups = groups;
    }

    public boolean isEmptyGrouped() {
        return isEmptyGrouped;
    }

    public void setEmptyGrouped(boolean isEmptyGrouped) {
        this.isEmptyGrouped = isEmptyGrouped;
    }

    public boolean isGrouped() {
        return isGrouped;
    }

    public void setGrouped(boolean isGrouped) {
        this.isGrouped = isGrouped;
    }

    public List<String> getGroupedListLinkNames() {
        return groupedListLinkNames;
    }

    public void setGroupedListLinkNames(List<String> groupedListLinkNames) {
        this.groupedListLinkNames = groupedListLinkNames;
    }

    public List<ZCKanbanColumn> getKanbanColumns() {
        return kanbanColumns;
    }

    /**
     * Puts each record in the kanban column of its value of the board's field (the first group-by
     * column); the columns keep their order and objects, their records and counts are replaced.
     */
    public void placeKanbanRecords() {
        // Without a group-by column there is no board field, so the columns keep their previous
        // records.
        if (groupByColumns.isEmpty()) {
            return;
        }
        String fieldName = groupByColumns.get(0).getFieldName();
        for (ZCKanbanColumn column : kanbanColumns) {
            List<ZCRecord> columnRecords = new ArrayList<>();
            for (ZCRecord record : getRecords()) {
                ZCRecordValue value = record.getRecordValue(fieldName);
                if (value != null && column.getColumnValue().equals(value.getValue())) {
                    columnRecords.add(record);
                }
            }
            column.setRecords(columnRecords);
            column.setRecordCount(columnRecords.size());
            // Each column takes the report's paging state, since all columns share one record
            // list.
            column.setLastReached(isLastReached());
        }
    }

    public void setKanbanColumns(List<ZCKanbanColumn> kanbanColumns) {
        // Does not place records; call placeKanbanRecords afterwards to fill the new columns.
        this.kanbanColumns = kanbanColumns;
    }

    public int getCurrentKanbanColumn() {
        return currentKanbanColumn;
    }

    public void setCurrentKanbanColumn(int currentKanbanColumn) {
        this.currentKanbanColumn = currentKanbanColumn;
    }

    public ZCKanbanColumn getFromKanbanColumnForUpdate() {
        return fromKanbanColumnForUpdate;
    }

    public void setFromKanbanColumnForUpdate(ZCKanbanColumn fromKanbanColumnForUpdate) {
        this.fromKanbanColumnForUpdate = fromKanbanColumnForUpdate;
    }

    public ZCKanbanColumn getToKanbanColumnForUpdate() {
        return toKanbanColumnForUpdate;
    }

    public void setToKanbanColumnForUpdate(ZCKanbanColumn toKanbanColumnForUpdate) {
        this.toKanbanColumnForUpdate = toKanbanColumnForUpdate;
    }

    public boolean isKanbanColumnRecordCountEnabled() {
        return isKanbanColumnRecordCountEnabled;
    }

    public void setKanbanColumnRecordCountEnabled(boolean isKanbanColumnRecordCountEnabled) {
        this.isKanbanColumnRecordCountEnabled = isKanbanColumnRecordCountEnabled;
    }

    public List<ZCAction> getCustomActions() {
        return customActions;
    }

    public void setCustomActions(List<ZCAction> customActions) {
        this.customActions = customActions;
    }

    public boolean isAddAllowed() {
        return isAddAllowed;
    }

    public void setAddAllowed(boolean isAddAllowed) {
        this.isAddAllowed = isAddAllowed;
    }

    public boolean isEditAllowed() {
        return isEditAllowed;
    }

    public boolean isBulkEditAllowed() {
        return isBulkEditAllowed;
    }

    public void setBulkEditAllowed(boolean isBulkEditAllowed) {
        this.isBulkEditAllowed = isBulkEditAllowed;
    }

    public boolean isDeleteAllowed() {
        return isDeleteAllowed;
    }

    public boolean isDuplicateAllowed() {
        return isDuplicateAllowed;
    }

    public void setDuplicateAllowed(boolean isDuplicateAllowed) {
        this.isDuplicateAllowed = isDuplicateAllowed;
    }

    public boolean isExportAllowed() {
        return isExportAllowed;
    }

    public void setExportAllowed(boolean isExportAllowed) {
        this.isExportAllowed = isExportAllowed;
    }

    public boolean isPrintAllowed() {
        return isPrintAllowed;
    }

    public void setPrintAllowed(boolean isPrintAllowed) {
        this.isPrintAllowed = isPrintAllowed;
    }

    public void setCommentsEnabled(boolean isCommentsEnabled) {
        this.isCommentsEnabled = isCommentsEnabled;
    }

    public boolean isReadOnlyComments() {
        return isReadOnlyComments;
    }

    public void setReadOnlyComments(boolean isReadOnlyComments) {
        this.isReadOnlyComments = isReadOnlyComments;
    }

    public List<ZCDatablock> getQuickViewDatablocksList() {
        return quickViewDatablocksList;
    }

    public void setQuickViewDatablocksList(List<ZCDatablock> quickViewDatablocksList) {
        this.quickViewDatablocksList = quickViewDatablocksList;
    }

    public List<ZCDatablock> getDetailViewDatablocksList() {
        return detailViewDatablocksList;
    }

    public void setDetailViewDatablocksList(List<ZCDatablock> detailViewDatablocksList) {
        this.detailViewDatablocksList = detailViewDatablocksList;
    }

    public boolean getGridView() {
        return gridView;
    }

    public void setGridView(boolean gridView) {
        this.gridView = gridView;
    }

    public List<ZCField> getRecordListingColumns() {
        return recordListingColumns;
    }

    public void setRecordListingColumns(List<ZCField> recordListingColumns) {
        this.recordListingColumns = recordListingColumns;
    }

    public ZCRecordAction getNavigationMenuAction() {
        return navigationMenuAction;
    }

    public void setNavigationMenuAction(ZCRecordAction navigationMenuAction) {
        this.navigationMenuAction = navigationMenuAction;
    }

    public ZCRecordAction getHeaderMenuAction() {
        return headerMenuAction;
    }

    public void setHeaderMenuAction(ZCRecordAction headerMenuAction) {
        this.headerMenuAction = headerMenuAction;
    }

    public ZCRecordAction getNavigationMenuActionInSummary() {
        return navigationMenuActionInSummary;
    }

    public void setNavigationMenuActionInSummary(ZCRecordAction navigationMenuActionInSummary) {
        this.navigationMenuActionInSummary = navigationMenuActionInSummary;
    }

    public ZCRecordAction getQuickViewOnTapRecordAction() {
        return quickViewOnTapRecordAction;
    }

    public void setQuickViewOnTapRecordAction(ZCRecordAction quickViewOnTapRecordAction) {
        this.quickViewOnTapRecordAction = quickViewOnTapRecordAction;
    }

    public boolean getRecordMenuActionsForQuickViewPresent() {
        return recordMenuActionsForQuickViewPresent;
    }

    public void setRecordMenuActionsForQuickViewPresent(boolean recordMenuActionsForQuickViewPresent) {
        this.recordMenuActionsForQuickViewPresent = recordMenuActionsForQuickViewPresent;
    }

    public boolean isCustomLayout() {
        return isCustomLayout;
    }

    public boolean isLayoutsTagFound() {
        return isLayoutsTagFound;
    }

    public void setLayoutsTagFound(boolean isLayoutsTagFound) {
        this.isLayoutsTagFound = isLayoutsTagFound;
    }

    public List<ZCTab> getZcTabs() {
        return zcTabs;
    }

    public void setZcTabs(List<ZCTab> zcTabs) {
        this.zcTabs = zcTabs;
    }

    public String getPrimaryLinkName() {
        return primaryLinkName;
    }

    public void setPrimaryLinkName(String primaryLinkName) {
        this.primaryLinkName = primaryLinkName;
    }

    public boolean isPageNumberEnabled() {
        return isPageNumberEnabled;
    }

    public ZCField getBaseLookupField() {
        return baseLookupField;
    }

    public void setBaseLookupField(ZCField baseLookupField) {
        this.baseLookupField = baseLookupField;
    }

    public ZCReport getBaseReportForRelatedDataBlockCase() {
        return baseReportForRelatedDataBlockCase;
    }

    public void setBaseReportForRelatedDataBlockCase(ZCReport baseReportForRelatedDataBlockCase) {
        this.baseReportForRelatedDataBlockCase = baseReportForRelatedDataBlockCase;
    }

    public String getBaseRecordIdForRelatedDataBlockCase() {
        return baseRecordIdForRelatedDataBlockCase;
    }

    public void setBaseRecordIdForRelatedDataBlockCase(String baseRecordIdForRelatedDataBlockCase) {
        this.baseRecordIdForRelatedDataBlockCase = baseRecordIdForRelatedDataBlockCase;
    }

    public ZCDatablock getParentDataBlockObjectForRelatedDataBlockCase() {
        return parentDataBlockObjectForRelatedDataBlockCase;
    }

    public void setParentDataBlockObjectForRelatedDataBlockCase(ZCDatablock parentDataBlockObjectForRelatedDataBlockCase) {
        this.parentDataBlockObjectForRelatedDataBlockCase = parentDataBlockObjectForRelatedDataBlockCase;
    }

    public HashMap<String, ZCReport> getRelatedDatablocksViewMap() {
        return relatedDatablocksViewMap;
    }

    public void setRelatedDatablocksViewMap(HashMap<String, ZCReport> relatedDatablocksViewMap) {
        this.relatedDatablocksViewMap = relatedDatablocksViewMap;
    }

    public HashMap<String, ZCApplication> getSubformApplicationMap() {
        return subformApplicationMap;
    }

    public void setSubformApplicationMap(HashMap<String, ZCApplication> subformApplicationMap) {
        this.subformApplicationMap = subformApplicationMap;
    }

    public Calendar getCalendarInstance() {
        return calendarInstance;
    }

    public void setCalendarInstance(Calendar calendarInstance) {
        this.calendarInstance = calendarInstance;
    }

    public int getCalendarReportGroupPosition() {
        return calendarReportGroupPosition;
    }

    public void setCalendarReportGroupPosition(int calendarReportGroupPosition) {
        this.calendarReportGroupPosition = calendarReportGroupPosition;
    }

    public int getCalendarReportType() {
        return calendarReportType;
    }

    public void setCalendarReportType(int calendarReportType) {
        this.calendarReportType = calendarReportType;
    }

    public boolean isCalenderDayView() {
        return isCalenderDayView;
    }

    public void setCalenderDayView(boolean isCalenderDayView) {
        this.isCalenderDayView = isCalenderDayView;
    }

    public ZCPair<Integer, Integer> getRecordsMonthYear() {
        return recordsMonthYear;
    }

    public void setRecordsMonthYear(ZCPair<Integer, Integer> recordsMonthYear) {
        this.recordsMonthYear = recordsMonthYear;
    }

    /** A calendar report's records for the month (0-based) of the year, placed on their days (see placeCalendarRecords). */
    public void loadCalendarRecords(int month, int year, boolean isReload, ZCComponent component) throws ZCException {
        clearRecords();
        // Keeps loading pages until lastReached is true or a page comes back empty, so a calendar
        // holds all its records at once rather than one page.
        while (!lastReached) {
            List<ZCRecord> page = ZOHOCreatorReportUtil.INSTANCE.loadMoreRecords(this, component);
            if (page.isEmpty()) {
                break;
            }
            // Appends directly instead of through addRecords so that regrouping happens once, in
            // placeCalendarRecords, after the last page.
            records.addAll(page);
        }
        recordsMonthYear = new ZCPair<>(month, year);
        placeCalendarRecords();
    }

    /**
     * Places a calendar report's records on their days: each group (one group without header
     * values when the report is not grouped) maps every day from a record's start date to its end
     * date (each day at midnight) to the records on that day. A record without a start date shows
     * on no day; one without an end date shows on its start day.
     */
    public void placeCalendarRecords() {
        regroupRecords();
        // groups is empty both when there are no group-by columns and when there are no records;
        // either way the single group without header values is used.
        isEmptyGrouped = groups.isEmpty();
        if (isEmptyGrouped) {
            ZCGroup all = new ZCGroup(new ArrayList<>());
            // A copy of the records, so later changes to the records list do not reach this group.
            all.setGroupRecords(new ArrayList<>(records));
            groups = new ArrayList<>();
            groups.add(all);
        }
        for (ZCGroup group : groups) {
            HashMap<Date, List<ZCRecord>> days = new HashMap<>();
            for (ZCRecord record : group.getGroupRecords()) {
                Date start = getEventStartDate(record);
                if (start == null) {
                    continue;
                }
                // A title already set is kept; only records without one get a title derived from
                // their values.
                if (record.getEventTitle() == null) {
                    record.setEventTitle(getEventTitle(record));
                }
                Date end = getEventEndDate(record);
                Calendar day = startOfDay(start);
                // An end before the start is treated like a missing end, so the record shows on
                // its start day only.
                Calendar last = startOfDay(end == null || end.before(start) ? start : end);
                while (!day.after(last)) {
                    // Keys are Date objects at local midnight, and Date.equals compares instants,
                    // so a lookup must also use a midnight Date in the same time zone.
                    List<ZCRecord> onDay = days.get(day.getTime());
                    if (onDay == null) {
                        onDay = new ArrayList<>();
                        days.put(day.getTime(), onDay);
                    }
                    onDay.add(record);
                    day.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
            // Replaces any map the group had before, so placing again after new records does not
            // double entries.
            group.setEventRecordsMap(days);
        }
    }

    /**
     * Uses the default time zone, so the day a value falls on depends on the device's zone.
     */
    private static Calendar startOfDay(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /** When a calendar record starts: its start date field's value (a date, or a date and time). */
    public Date getEventStartDate(ZCRecord record) {
        return getDateValue(record, startDateField);
    }

    /** When a calendar record ends, or null when the report has no end date field or the record no end. */
    public Date getEventEndDate(ZCRecord record) {
        return getDateValue(record, endDateField);
    }

    private Date getDateValue(ZCRecord record, ZCField field) {
        if (field == null) {
            return null;
        }
        ZCRecordValue value = record.getRecordValue(field.getFieldName());
        if (value == null || value.getValue() == null || value.getValue().isEmpty()) {
            return null;
        }
        String text = value.getValue();
        // Tries the longest pattern first: a value with hours and minutes but no seconds fails the
        // first pattern and matches the second, and a value with only a date matches the third.
        for (String pattern : new String[] {dateFormat + " HH:mm:ss", dateFormat + " HH:mm", dateFormat}) {
            java.text.ParsePosition position = new java.text.ParsePosition(0);
            // A new formatter per attempt, so no formatter is shared between calls or threads.
            // English locale makes month names parse the same on every device.
            Date date = new java.text.SimpleDateFormat(pattern, java.util.Locale.ENGLISH).parse(text, position);
            // The whole text must be used; a partial match, such as a date followed by text the
            // pattern doesn't cover, is rejected and the next pattern is tried.
            if (date != null && position.getIndex() == text.length()) {
                return date;
            }
        }
        return null;
    }

    /** A calendar record's title: its first value that isn't one of its dates. */
    private String getEventTitle(ZCRecord record) {
        for (ZCRecordValue value : record.getValues()) {
            ZCField field = value.getField();
            boolean isDate = field != null && (field == startDateField || field == endDateField
                    || (startDateField != null && field.getFieldName().equals(startDateField.getFieldName()))
                    || (endDateField != null && field.getFieldName().equals(endDateField.getFieldName())));
            if (!isDate && value.getDisplayValue() != null && !value.getDisplayValue().isEmpty()) {
                return value.getDisplayValue();
            }
        }
        return "";
    }

    public int getWeekStartsOnValue() {
        return weekStartsOnValue;
    }

    public void setWeekStartsOnValue(int weekStartsOnValue) {
        this.weekStartsOnValue = weekStartsOnValue;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    /**
     * Takes effect on the next parse; titles and days already placed keep the old result until
     * placeCalendarRecords runs again.
     */
    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public Date getDefaultDate() {
        return defaultDate;
    }

    public void setDefaultDate(Date defaultDate) {
        this.defaultDate = defaultDate;
    }

    public String getDefaultViewType() {
        return defaultViewType;
    }

    public void setDefaultViewType(String defaultViewType) {
        this.defaultViewType = defaultViewType;
    }

    public ZCField getStartDateField() {
        return startDateField;
    }

    /**
     * Without a start date field no record gets a start date, so every calendar day stays empty.
     */
    public void setStartDateField(ZCField startDateField) {
        this.startDateField = startDateField;
    }

    public ZCField getEndDateField() {
        return endDateField;
    }

    /**
     * Without an end date field every record shows only on its start day.
     */
    public void setEndDateField(ZCField endDateField) {
        this.endDateField = endDateField;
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

    public boolean getRecInSpecificLocOFMap() {
        return recInSpecificLocOFMap;
    }

    public void setRecInSpecificLocOFMap(boolean recInSpecificLocOFMap) {
        this.recInSpecificLocOFMap = recInSpecificLocOFMap;
    }

}
