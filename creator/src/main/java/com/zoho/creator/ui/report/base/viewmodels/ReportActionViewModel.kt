package com.zoho.creator.ui.report.base.viewmodels

import android.app.Application
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.framework.model.components.report.ZCColumn
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.base.viewmodel.BaseViewModel
import com.zoho.creator.ui.report.base.ZCViewUtil

/**
 * The state of a search, filter, sort or group screen: the columns being edited (copies of the
 * report's) until the user applies them to the report.
 */
class ReportActionViewModel(application: Application) : BaseViewModel(application) {

    lateinit var zcApp: ZCApplication
        private set
    lateinit var report: ZCReport
        private set
    var isSubFieldSearch = false
    /** The composite column whose parts a sub-field search edits. */
    var compositeField: ZCColumn? = null
    var searchSupportedColumns: MutableList<ZCColumn> = ArrayList()
    var isSearchCriteriaAppliedInitially = false
    var isCriteriaChanged = false
    /** The columns a sort or group screen has picked, in order, each with its direction. */
    var arrangedColumns: MutableList<ZCColumn> = ArrayList()

    /** The searches applied to this report before, latest first. */
    val searchFilterHistory: List<List<ZCColumn>>?
        get() = ZCViewUtil.getSearchHistory(report)

    fun init(zcApp: ZCApplication, report: ZCReport) {
        this.zcApp = zcApp
        this.report = report
    }

    fun isCriteriaApplied(columns: List<ZCColumn>, actionType: ZCActionType): Boolean = when (actionType) {
        ZCActionType.SEARCH -> columns.any { it.condition != null || ZCViewUtil.isSubFieldsHasCondition(it) }
        ZCActionType.FILTER -> report.filters.any { it.selectedValues.isNotEmpty() }
        ZCActionType.SORT -> report.sortByColumns.isNotEmpty()
        ZCActionType.GROUP_BY -> report.groupByColumns.isNotEmpty()
        else -> false
    }

    /** Puts the edited criteria on the report; its records are fetched again with them. */
    fun applyCriteria(actionType: ZCActionType) {
        when (actionType) {
            ZCActionType.SEARCH -> {
                ZCViewUtil.setSearchConditionFromColumns(searchSupportedColumns, report.columns)
                if (searchSupportedColumns.any { it.condition != null || ZCViewUtil.isSubFieldsHasCondition(it) }) {
                    ZCViewUtil.addSearchHistory(report, searchSupportedColumns.filter { it.condition != null || ZCViewUtil.isSubFieldsHasCondition(it) }.map { it.copy() })
                }
            }
            ZCActionType.SORT -> report.sortByColumns = arrangedColumns.mapNotNull { picked ->
                report.getColumn(picked.fieldName)?.also { it.sortValue = picked.sortValue }
            }
            ZCActionType.GROUP_BY -> report.groupByColumns = arrangedColumns.mapNotNull { picked ->
                report.getColumn(picked.fieldName)?.also { it.isSortOrderForGroupByAscending = picked.sortValue != ZCColumn.SORT_DESCENDING }
            }
            else -> {
            }
        }
        report.regroupRecords()
    }

    fun resetSearchCriteria() {
        report.columns.forEach { column ->
            column.condition = null
            column.subColumns.forEach { it.condition = null }
        }
    }

    /** Clears the report's sort or grouping. */
    fun resetCriteria(actionType: ZCActionType) {
        when (actionType) {
            ZCActionType.SORT -> report.sortByColumns = ArrayList()
            ZCActionType.GROUP_BY -> report.groupByColumns = ArrayList()
            ZCActionType.FILTER -> report.filters.forEach { it.selectedValues = ArrayList() }
            ZCActionType.SEARCH -> resetSearchCriteria()
            else -> {
            }
        }
        report.regroupRecords()
    }
}
