/*
 * Loads report pages from the V2 report API, parses them into ZCReport and ZCRecord models, and
 * runs per-record work: comments, actions, kanban moves and deletes. getReport and fetchReport
 * build the URL with from, limit and the component's query string, fetch it, and hand the text to
 * parseReport. parseReport reads columns, filters and layout, then passes the records to
 * parseRecords, so columns must be in place before any record is read. Paging continues from
 * report.records.size + 1 in getReportWithAllRecords, fetchRecordsPage and loadMoreRecords.
 * addCriteriaParamsForRecordsFetch feeds both record pages and aggregates, and the object keeps
 * the bulk-edit selection between calls.
 */
package com.zoho.creator.framework.utils

import com.zoho.creator.framework.api.FormAPI
import com.zoho.creator.framework.api.ReportAPI
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ar.ARModel
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.framework.model.components.form.ZCRecordActionResult
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.page.ZCHtmlTag
import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.framework.model.components.report.ZCColumn
import com.zoho.creator.framework.model.components.report.ZCColumnAggregateData
import com.zoho.creator.framework.model.components.report.ZCKanbanColumn
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordAction
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.model.conversation.ZCComment
import com.zoho.creator.framework.model.conversation.ZCCommentContent
import com.zoho.creator.framework.model.conversation.ZCCommentMention
import com.zoho.creator.framework.model.conversation.ZCUser
import com.zoho.creator.framework.network.NetworkUtil
import org.json.JSONArray
import org.json.JSONObject

/**
 * Loads reports and their records and comments. A report page is
 * {"code":3000,"report":{"link_name","display_name","type","base_form","permissions":{"add","edit",
 * "delete","duplicate","bulk_edit","export","print"},"comments","columns":[{"link_name","display_name",
 * "type"}],"start_date_field","end_date_field","kanban_field","kanban_columns":[{"key","value"}],"layout":"quick/detail
 * view XML"},"records":[{"ID",field: value (a name's or address's: {part: value}), "latitude","longitude" (a map report's)}],
 * "last_reached":bool}; records are asked for by "from" (1-based) and "limit".
 */
object ZOHOCreatorReportUtil {

    /**
     * Every page request in this object asks for at most this many records; with a full first page
     * the next "from" is 201.
     */
    private const val PAGE_SIZE = 200
    /**
     * Held on the object, so the selection outlives the screen that set it until the next set
     * call; null means no selection.
     */
    private var currentBulkEditRecords: List<ZCRecord>? = null

    /**
     * Pairs a report with the record it is opened from; the record ID may be null.
     */
    class BaseReportPair(val baseReport: ZCReport, val baseRecordId: String?)

    fun setCurrentBulkEditRecords(records: List<ZCRecord>?) {
        currentBulkEditRecords = records
    }

    fun getCurrentBulkEditRecords(): List<ZCRecord>? = currentBulkEditRecords

    /** The first page of a report's records (or the cached view when fromCache and stored offline). */
    @Throws(ZCException::class, CloneNotSupportedException::class)
    suspend fun getReport(fromCache: Boolean, component: ZCComponent): ZCReport {
        // The cached answer is keyed by owner, app and component link name.
        val cached = ZCFileUtil.getReportMetaJSONFile(component.appOwner, component.appLinkName, component.componentLinkName)
        // The cache is read only when asked for and present; otherwise the first page comes from
        // the network.
        if (fromCache && cached.exists()) {
            return parseReport(component, cached.readText())
        }
        return fetchReport(component, 1, PAGE_SIZE)
    }

    /** Every record of a report, page after page (for printing). */
    @Throws(ZCException::class)
    suspend fun getReportWithAllRecords(component: ZCComponent?, isNetworkAvailable: Boolean): ZCReport? {
        // A null component returns null without any request.
        component ?: return null
        val report = fetchReport(component, 1, PAGE_SIZE)
        // Each round asks for the next page from the count already held: after 200 records, "from"
        // is 201.
        while (!report.isLastReached) {
            val next = fetchReport(component, report.records.size + 1, PAGE_SIZE)
            report.addRecords(next.records)
            // An empty page ends the loop even if the server did not mark it last, so the loop
            // cannot spin on empty answers.
            report.lastReached = next.isLastReached || next.records.isEmpty()
        }
        return report
    }

    /** A page of a report: records from `from` (1-based), at most `limit`; its answer is kept in [keepIn] when given. */
    @Throws(ZCException::class)
    suspend fun fetchReport(component: ZCComponent, from: Int, limit: Int, keepIn: java.io.File? = null): ZCReport {
        // The from and limit parameters go in first, then the component's own query-string
        // parameters.
        val urlPair = ReportAPI.V2.viewURL(component.zcApp, component.componentLinkName)
        urlPair.addParamsToParamList(listOf(BasicNameValuePair("from", from.toString()), BasicNameValuePair("limit", limit.toString())))
        urlPair.addParamsToParamList(ZOHOCreator.getQueryStringParams(component.queryString))
        val response = NetworkUtil.postURLUsingGETMethod(urlPair, "Report records API")
        // The raw answer is written as received, before parseReport checks it.
        keepIn?.writeText(response)
        return parseReport(component, response)
    }

    /**
     * Builds the report model from a page's JSON, falling back to the component's values wherever
     * the report object lacks a key.
     */
    @Throws(ZCException::class)
    fun parseReport(component: ZCComponent, response: String): ZCReport {
        val json = JSONParserNew.parseSuccess(response)
        // A missing "report" object gives an empty one, so every field below takes its fallback.
        val reportJson = json.optJSONObject("report") ?: JSONObject()
        // The type name comes from the JSON, else the component's type, else "report"; an
        // unrecognised name is treated as a plain report.
        val type = ZCComponentType.getComponentType(reportJson.optString("type", component.type?.name ?: "report")).let {
            if (it == ZCComponentType.UNKNOWN) ZCComponentType.REPORT else it
        }
        val report = ZCReport(component.zcApp, type, reportJson.optString("display_name", component.componentName),
            component.componentLinkName, component.queryString)
        // base_form falls back to the component's base form, or to an empty string.
        report.baseFormLinkName = reportJson.optString("base_form", component.baseFormLinkName ?: "")
        // Without a permissions object the flags keep the report's defaults; with one, each
        // missing key means not allowed.
        reportJson.optJSONObject("permissions")?.let {
            report.isAddAllowed = it.optBoolean("add", false)
            report.isEditAllowed = it.optBoolean("edit", false)
            report.isDeleteAllowed = it.optBoolean("delete", false)
            report.isDuplicateAllowed = it.optBoolean("duplicate", false)
            report.isBulkEditAllowed = it.optBoolean("bulk_edit", false)
            report.isExportAllowed = it.optBoolean("export", false)
            report.isPrintAllowed = it.optBoolean("print", false)
        }
        report.isCommentsEnabled = reportJson.optBoolean("comments", false)
        val columnsJson = reportJson.optJSONArray("columns") ?: JSONArray()
        val columns = (0 until columnsJson.length()).map {
            val column = columnsJson.getJSONObject(it)
            // A column without a "type" is read as field type 1.
            ZCColumn(column.getString("link_name"), ZCFieldType.getFieldType(column.optInt("type", 1)), column.optString("display_name")).also {
                it.baseView = report
                // A subform linked to its own report ("linked_view"), whose rows open there.
                column.optString("linked_view").takeIf { name -> name.isNotEmpty() }?.let { name ->
                    it.isLinkedSubform = true
                    // The column's base view becomes a stub report whose display and link names
                    // are both the linked view's name, with no query string.
                    it.baseView = ZCReport(component.zcApp, ZCComponentType.REPORT, name, name, null)
                }
            }
        }
        // Columns must be added here, because the date-field lookups below and parseRecords both
        // read report.columns.
        report.addColumns(columns)
        report.startDateField = reportJson.optString("start_date_field").let { name -> report.getColumn(name) }
        report.endDateField = reportJson.optString("end_date_field").let { name -> report.getColumn(name) }
        // Without "default_view" the calendar opens in month view.
        report.defaultViewType = reportJson.optString("default_view", "month")
        // Only a CALENDAR report is marked for the day view.
        report.isCalenderDayView = type == ZCComponentType.CALENDAR
        reportJson.optString("layout").takeIf { it.isNotEmpty() }?.let {
            // Marks that the answer carried a layout before it is parsed into the report's views.
            report.isLayoutsTagFound = true
            XMLParserKt.parseAndSetLayoutsInView(it, report, true)
        }
        reportJson.optJSONArray("filters")?.let { filters ->
            report.addFilters((0 until filters.length()).map { index ->
                val filterJson = filters.getJSONObject(index)
                // Each filter keeps its link name and display name; its options come from "values"
                // as key/value choices.
                val filter = com.zoho.creator.framework.model.components.report.ZCFilter(filterJson.getString("link_name"), filterJson.optString("display_name"))
                val values = filterJson.optJSONArray("values") ?: JSONArray()
                filter.values = (0 until values.length()).map { values.getJSONObject(it) }
                    .map { com.zoho.creator.framework.model.components.form.ZCChoice(it.optString("key"), it.optString("value")) }
                filter
            })
        }
        // Records are parsed against the columns set above. A missing "last_reached" counts as
        // true, so such an answer is a single page.
        report.addRecords(parseRecords(report, json.optJSONArray("records") ?: JSONArray()))
        report.lastReached = json.optBoolean("last_reached", true)
        // A kanban board: a column for each value of its field, holding the records of that value.
        reportJson.optJSONArray("kanban_columns")?.let { kanbanColumns ->
            report.groupByColumns = listOfNotNull(report.getColumn(reportJson.optString("kanban_field")))
            report.kanbanColumns = (0 until kanbanColumns.length()).map { kanbanColumns.getJSONObject(it) }
                .map { ZCKanbanColumn(it.getString("key"), it.optString("value")) }
            // Placing runs after the records are added, so each record can land in the column of
            // its value.
            report.placeKanbanRecords()
        }
        // Without "total", the total is the number of records on this page.
        report.totalNoOfRecords = json.optInt("total", report.records.size)
        return report
    }

    /**
     * Gives each record one ZCRecordValue per report column, in column order; a missing or null
     * key becomes "". Subform rows [{"ID":"5","Qty":"2","Item":"Pen"}] give entries {"5": "2,
     * Pen"} in the order the row yields its keys, and "2, Pen" as text. Other arrays join with
     * commas: ["a","b"] gives "a, b". Objects keep their JSON text, and the non-empty parts form
     * the display value: {"first":"A","middle":"","last":"B"} shows "A B". Action display criteria
     * are set on the whole list once parsing ends.
     */
    fun parseRecords(report: ZCReport, array: JSONArray): List<ZCRecord> {
        return (0 until array.length()).map {
            val recordJson = array.getJSONObject(it)
            val values = report.columns.map { column ->
                val raw = if (recordJson.has(column.fieldName) && !recordJson.isNull(column.fieldName)) recordJson.get(column.fieldName) else ""
                // A subform's rows ({"ID", field: value...}) are its entries, each row's values by its ID.
                val rows = if (column.type == ZCFieldType.SUB_FORM && raw is JSONArray) (0 until raw.length()).mapNotNull { i -> raw.optJSONObject(i) } else emptyList()
                // The LinkedHashMap keeps row order; rows sharing an ID keep only the last, and a
                // row without an ID is keyed "".
                val entries = LinkedHashMap(rows.associate { row -> row.optString("ID") to row.keys().asSequence().filter { it != "ID" }.joinToString(", ") { row.optString(it) } })
                val text = if (rows.isNotEmpty()) entries.values.joinToString("\n") else if (raw is JSONArray) (0 until raw.length()).joinToString(", ") { i -> raw.get(i).toString() } else raw.toString()
                val value = ZCRecordValue(column, text)
                // A name's or address's parts show one after another, as the form shows them.
                value.displayValue = if (raw is JSONObject) raw.keys().asSequence().map { raw.optString(it) }.filter { it.isNotEmpty() }.joinToString(" ") else text
                value.subformEntriesKeyValueList = entries
                value
            }
            // A record without an ID gets "-1"; a missing comments_count reads as 0.
            ZCRecord(recordJson.optString("ID", "-1"), values).also {
                it.commentsCount = recordJson.optInt("comments_count", 0)
                // A map report's record: its place.
                if (recordJson.has("latitude") && recordJson.has("longitude")) {
                    // Both coordinates are set only when both keys exist; getDouble throws a
                    // JSONException on a value that is not a number.
                    it.latitude = recordJson.getDouble("latitude")
                    it.longitude = recordJson.getDouble("longitude")
                }
            }
        }.also { JSONParserKt.setActionDisplayCriteriaToRecords(report, it) }
    }

    /** {"code":3000,"data":{"count":n}} */
    @Throws(ZCException::class)
    suspend fun getRecordsCountForReport(component: ZCComponent, baseView: ZCReport?): Int {
        // The last flag passed is true only when a base view is given.
        val urlPair = ReportAPI.V2.getRecordsCountUrl(component.zcApp, component, baseView, false, baseView != null)
        val response = NetworkUtil.postURLUsingGETMethod(urlPair, "Record count API")
        // A missing data object or count reads as 0.
        return JSONParserNew.parseSuccess(response).optJSONObject("data")?.optInt("count", 0) ?: 0
    }

    /**
     * Appends in place to the caller's list.
     */
    fun addAdditionalParamsToURL(params: MutableList<BasicNameValuePair>, additionalParams: List<BasicNameValuePair>) {
        params.addAll(additionalParams)
    }

    /** For a field of a related block or a lookup's report, the record it belongs to. */
    fun getNewAdditionalParamsForReport(recordId: String, field: ZCField): List<BasicNameValuePair> {
        // A field without a base view gets no parameters.
        val params = ArrayList<BasicNameValuePair>()
        val baseView = field.baseView ?: return params
        // relatedRecId is sent only when the base view is a related-data block or opened from a
        // lookup.
        if (baseView.baseReportForRelatedDataBlockCase != null || baseView.baseLookupField != null) {
            params.add(BasicNameValuePair("relatedRecId", recordId))
        }
        return params
    }

    fun getBaseRecordId(recordId: String, field: ZCField): String? {
        // The related block's base record wins, then the lookup's record ID, then the given record
        // ID.
        return field.baseView?.baseRecordIdForRelatedDataBlockCase ?: field.baseLookupRecID ?: recordId
    }

    /** The report's search, filter and sort choices as request parameters. */
    fun addCriteriaParamsForRecordsFetch(report: ZCReport, isOffline: Boolean, params: MutableList<BasicNameValuePair>) {
        // A chosen custom filter is sent by its ID.
        report.selectedCustomFilter?.let { params.add(BasicNameValuePair("zc_FilterId", it.id.toString())) }
        for (filter in report.filters) {
            // Filters with nothing selected are left out. Keys "Open" and "Closed" on filter
            // Status give Status=Open,Closed.
            if (filter.selectedValues.isNotEmpty()) {
                params.add(BasicNameValuePair(filter.filterLinkName, filter.selectedValues.joinToString(",") { it.key }))
            }
        }
        for (column in report.columns) {
            // Only columns holding a search condition are sent, as operator and value joined by a
            // colon.
            val condition = column.condition ?: continue
            params.add(BasicNameValuePair("zc_search_" + column.fieldName, condition.operator.toString() + ":" + condition.value))
        }
        // Records come sorted by the group-by columns first (each group's order), then by the sort columns.
        val sortKeys = report.groupByColumns.map { it.fieldName + ":" + if (it.isSortOrderForGroupByAscending) "asc" else "desc" } +
            report.sortByColumns.map { it.fieldName + ":" + if (it.sortValue == ZCColumn.SORT_DESCENDING) "desc" else "asc" }
        // Grouping by Region ascending and sorting Amount descending gives
        // zc_sort=Region:asc,Amount:desc; with neither, no zc_sort is sent.
        if (sortKeys.isNotEmpty()) {
            params.add(BasicNameValuePair("zc_sort", sortKeys.joinToString(",")))
        }
    }

    /** An embedding tag that hides the header menu keeps only the report's own record actions. */
    fun updateNavigationMenuActionsWithParams(htmlTag: ZCHtmlTag?, recordAction: ZCRecordAction, type: ZCComponentType) {
        // Without an embedding tag the actions stay as they are.
        if (htmlTag == null) {
            return
        }
        // Removes in place every action the tag does not allow.
        recordAction.actions.removeAll { !ZCReport.canAddZCAction(htmlTag, it.type) }
    }

    /**
     * Media, subform, section, notes, rich text, multi-line and AR fields cannot be grouped or
     * sorted.
     */
    private fun isGroupOrSortSupported(type: ZCFieldType): Boolean {
        return !(ZCFieldType.isMediaField(type) || type == ZCFieldType.SUB_FORM || type == ZCFieldType.SECTION || type == ZCFieldType.NOTES
            || type == ZCFieldType.RICH_TEXT || type == ZCFieldType.MULTI_LINE || type == ZCFieldType.AR_FIELD)
    }

    /**
     * True when at least one column can be grouped; a report with no columns gives false.
     */
    fun isViewHasGroupSupportedFields(report: ZCReport): Boolean = report.columns.any { isGroupOrSortSupported(it.type) }

    /**
     * Uses the same rule as grouping, so both checks always agree.
     */
    fun isViewHasSortSupportedFields(report: ZCReport): Boolean = report.columns.any { isGroupOrSortSupported(it.type) }

    /** Calendar and timeline reports get an add action first in their menu when adding is allowed. */
    fun addCalendarNavigationActions(report: ZCReport, navAction: ZCRecordAction) {
        // The check for an existing ADD makes repeat calls add it only once; index 0 puts it
        // first.
        if (report.isAddAllowed && navAction.actions.none { it.type == ZCActionType.ADD }) {
            navAction.actions.add(0, ZCAction(ZCActionType.ADD, "Add", "zc_add"))
        }
    }

    /** A report built on the device (offline entries) gets edit and delete record actions and one tab. */
    fun setRecordActionAndTabsInView(report: ZCReport, isQuickView: Boolean, isOffline: Boolean) {
        // Edit comes before delete; with neither permission the summary menu is empty.
        val actions = ArrayList<ZCAction>()
        if (report.isEditAllowed) actions.add(ZCAction(ZCActionType.EDIT, "Edit", "zc_edit"))
        if (report.isDeleteAllowed) actions.add(ZCAction(ZCActionType.DELETE, "Delete", "zc_delete"))
        val recordAction = ZCRecordAction(actions)
        report.navigationMenuActionInSummary = recordAction
        // Tapping a record in the quick view opens its summary.
        report.quickViewOnTapRecordAction = ZCRecordAction(listOf(ZCAction(ZCActionType.RECORD_SUMMARY, "View", "zc_view")))
    }

    /** The web address of a pivot report, shown in a web view. */
    @Throws(ZCException::class)
    fun getPivotReportURL(component: ZCComponent): String? {
        // Joined from the server URL, owner, app and component link name.
        return ZCURL.getCreatorServerURL() + "/" + component.appOwner + "/" + component.appLinkName + "/report-embed/" + component.componentLinkName
    }

    fun getARModelThumbnailDownloadUrl(report: ZCReport, recordId: String, field: ZCField, arModel: ARModel): URLPair {
        // A model without a thumbnail URL sends an empty string.
        return ReportAPI.V2.getARModelThumbnailDownloadUrlPair(report.appOwner, report.appLinkName, report.componentLinkName, recordId,
            field.fieldName, arModel.thumbnailUrl ?: "", null, report.zcApp)
    }

    fun getReportExportURL(zcApp: ZCApplication, action: String?, viewLinkName: String, from: Int, exportType: Int, criteria: List<String>?,
                           extraParams: List<BasicNameValuePair>?, config: com.zoho.creator.framework.model.components.report.ExportConfig?): URLPair {
        // A null action exports as "csv".
        return ZCURL.getExportReportAPIV2(zcApp, viewLinkName, action ?: "csv", criteria, extraParams, config)
    }

    private fun parseUser(json: JSONObject?): ZCUser {
        // A null object gives an empty ID and name and a null email.
        return ZCUser(json?.optString("id") ?: "", json?.optString("name") ?: "", json?.optString("email"))
    }

    private fun parseComment(json: JSONObject): ZCComment {
        // Each mention marks a user by offset and length within the content text.
        val content = ZCCommentContent(json.optString("content"))
        val mentionsJson = json.optJSONArray("mentions") ?: JSONArray()
        content.mentions = (0 until mentionsJson.length()).map {
            val mention = mentionsJson.getJSONObject(it)
            ZCCommentMention(parseUser(mention.optJSONObject("user")), mention.optInt("offset"), mention.optInt("length"))
        }
        // "id" is required and getLong throws without it; a top-level comment's parent reads as
        // -1, and a missing replies_count reads as 0.
        val comment = ZCComment(json.getLong("id"), json.optLong("parent_id", -1L), parseUser(json.optJSONObject("author")), content,
            json.optString("created_time"), json.optInt("replies_count", 0))
        comment.isDelelteAllowed = json.optBoolean("delete_allowed", false)
        return comment
    }

    /**
     * {"code":3000,"comments":[{"id","parent_id","author":{"id","name","email"},"content","mentions",...}]}.
     * The comments join the record's conversation, a comment's replies join that comment, so that
     * a reply deleted later is found under its parent.
     */
    @Throws(ZCException::class)
    suspend fun getCommentsForRecord(report: ZCReport, record: ZCRecord, parentComment: ZCComment?): List<ZCComment> {
        // -1 asks for top-level comments; page 1 with 50 items means only the first 50 are loaded.
        val urlPair = ReportAPI.V2.getCommentsFetchURLForRecord(report.zcApp, report.componentLinkName, record.recordId,
            parentComment?.commentId ?: -1L, 1, 50)
        val array = JSONParserNew.parseSuccess(NetworkUtil.postURLUsingGETMethod(urlPair, "Comments API")).optJSONArray("comments") ?: JSONArray()
        val comments = (0 until array.length()).map { parseComment(array.getJSONObject(it)) }
        // Replies join their parent; top-level comments join the record's conversation, and are
        // only returned when the record has none.
        if (parentComment != null) parentComment.addReplyComments(comments) else record.conversation?.addComments(comments)
        return comments
    }

    /** Posts {"data":{"content","mentions":[{"user_id","offset","length"}]}}; the answer's "comment" is the new one. */
    @Throws(ZCException::class)
    suspend fun addCommentToRecord(report: ZCReport, record: ZCRecord, content: ZCCommentContent, parentCommentId: Long): ZCComment? {
        // -1 selects a top-level comment; any other ID posts a reply to that comment.
        val urlPair = if (parentCommentId == -1L) {
            ReportAPI.V2.getAddCommentURLForRecord(report.zcApp, report.componentLinkName, record.recordId)
        } else {
            ReportAPI.V2.getAddReplyCommentURLForRecord(report.zcApp, report.componentLinkName, record.recordId, parentCommentId)
        }
        val mentions = JSONArray()
        // With no mentions an empty array is still sent.
        content.mentions?.forEach {
            mentions.put(JSONObject().put("user_id", it.user.userId).put("offset", it.offset).put("length", it.length))
        }
        val body = JSONObject().put("data", JSONObject().put("content", content.value).put("mentions", mentions)).toString()
        val json = JSONParserNew.parseSuccess(NetworkUtil.postURLUsingPostMethod(urlPair, "Add comment API", body))
        // Without "comment" in the answer, null is returned and the count stays unchanged.
        val commentJson = json.optJSONObject("comment") ?: return null
        // The record's count rises only after the server returned the new comment.
        record.commentsCount = record.commentsCount + 1
        return parseComment(commentJson)
    }

    @Throws(ZCException::class)
    suspend fun deleteCommentFromRecord(report: ZCReport, record: ZCRecord, comment: ZCComment): Boolean {
        // The count changes only after parseSuccess returns, so a failing call leaves it as it
        // was.
        val urlPair = ReportAPI.V2.getDeleteCommentURLForRecord(report.zcApp, report.componentLinkName, record.recordId, comment.commentId)
        JSONParserNew.parseSuccess(NetworkUtil.postURLUsingDeleteMethod(urlPair, "Delete comment API"))
        // The count never drops below 0.
        record.commentsCount = maxOf(0, record.commentsCount - 1)
        return true
    }

    /** {"code":3000,"users":[{"id","name","email"}]}: the users a comment may mention. */
    @Throws(ZCException::class)
    suspend fun getUserSuggestions(report: ZCReport, record: ZCRecord, query: String): List<ZCUser> {
        // Suggestions are looked up by the report and the typed query.
        val urlPair = ReportAPI.V2.getUsersListURLForCommentMention(report.zcApp, report.componentLinkName, query)
        val array = JSONParserNew.parseSuccess(NetworkUtil.postURLUsingGETMethod(urlPair, "Comment users API")).optJSONArray("users") ?: JSONArray()
        return (0 until array.length()).map { parseUser(array.getJSONObject(it)) }
    }

    /**
     * A page of the report's records from `from` (1-based) with the report's search, filter and
     * sort; marks the report last-reached when it is the last page.
     */
    @Throws(ZCException::class)
    suspend fun fetchRecordsPage(report: ZCReport, component: ZCComponent, from: Int): MutableList<ZCRecord> {
        // Same request as fetchReport, plus the report's current search, filter and sort
        // parameters.
        val urlPair = ReportAPI.V2.viewURL(component.zcApp, component.componentLinkName)
        val params = mutableListOf(BasicNameValuePair("from", from.toString()), BasicNameValuePair("limit", PAGE_SIZE.toString()))
        addCriteriaParamsForRecordsFetch(report, false, params)
        urlPair.addParamsToParamList(params)
        urlPair.addParamsToParamList(ZOHOCreator.getQueryStringParams(component.queryString))
        val json = JSONParserNew.parseSuccess(NetworkUtil.postURLUsingGETMethod(urlPair, "Report records API"))
        // The returned records are not added to the report; the caller must add them, or the next
        // page starts again from the same offset.
        report.lastReached = json.optBoolean("last_reached", true)
        // Without "total" the report keeps its earlier total.
        report.totalNoOfRecords = json.optInt("total", report.totalNoOfRecords)
        return parseRecords(report, json.optJSONArray("records") ?: JSONArray()).toMutableList()
    }

    /**
     * The aggregates of the report's number columns over the records its criteria give:
     * {"code":3000,"aggregates":[{"field","min","max","sum","average"}]}.
     */
    @Throws(ZCException::class)
    suspend fun getAggregateSummary(report: ZCReport): List<ZCColumnAggregateData> {
        // Aggregates use the same criteria as record pages, so they match the records on screen.
        val params = ArrayList<BasicNameValuePair>()
        addCriteriaParamsForRecordsFetch(report, false, params)
        val urlPair = ReportAPI.V2.getReportAggregateSummaryUrl(report.zcApp, report.componentLinkName, params)
        val array = JSONParserNew.parseSuccess(NetworkUtil.postURLUsingGETMethod(urlPair, "Report aggregate summary API")).optJSONArray("aggregates") ?: JSONArray()
        return (0 until array.length()).map { array.getJSONObject(it) }.map {
            // "field" is required; a missing min, max, sum or average becomes null.
            ZCColumnAggregateData(it.getString("field"), it.optString("min", null), it.optString("max", null), it.optString("sum", null),
                it.optString("average", null))
        }
    }

    /** The next page after the records the report holds (blocking, for callers off the main thread). */
    @Throws(ZCException::class)
    fun loadMoreRecords(report: ZCReport, component: ZCComponent): MutableList<ZCRecord> =
        kotlinx.coroutines.runBlocking { fetchRecordsPage(report, component, report.records.size + 1) }

    /**
     * Runs a record or report action on the server: delete, duplicate, a custom action, or turning
     * the report's notifications on or off. {"code":3000,"message"} on success; a custom action's
     * answer has its script's "tasks" too (see JSONParserKt.parseTasks).
     */
    @Throws(ZCException::class)
    suspend fun executeAction(report: ZCReport, action: ZCAction, records: List<ZCRecord>): ZCActionResult {
        // The IDs go in the same order as the records passed.
        val ids = JSONArray(records.map { it.recordId })
        val response = when (action.type) {
            // Deletes go one request per record; a failure stops the rest, and a success answer is
            // made up locally for the parse below.
            ZCActionType.DELETE -> {
                records.forEach { deleteRecord(report, it) }
                "{\"code\":3000}"
            }
            // All records are duplicated in one request carrying the ID array.
            ZCActionType.DUPLICATE -> NetworkUtil.postURLUsingPostMethod(ReportAPI.V2.getDuplicateRecordURLV2(report.zcApp, report.componentLinkName),
                "Duplicate record API", JSONObject().put("data", JSONObject().put("ids", ids)).toString())
            ZCActionType.ENABLE_NOTIFICATIONS, ZCActionType.DISABLE_NOTIFICATIONS -> {
                // A component is built from the report to pass to the notification call.
                val component = ZCComponent(report.zcApp, report.type, report.componentName, report.componentLinkName, -1)
                ZOHOCreator.enablePushNotificationForReport(listOf(component), report.zcApp,
                    if (action.type == ZCActionType.ENABLE_NOTIFICATIONS) "enable" else "disable")
                "{\"code\":3000}"
            }
            else -> NetworkUtil.postURLUsingPostMethod(ReportAPI.V2.getCustomActionExecuteURLV2(report.zcApp, report.componentLinkName,
                action.actionLinkName), "Custom action API", JSONObject().put("data", JSONObject().put("ids", ids)).toString())
        }
        // Real and made-up answers alike go through the same success check.
        val json = JSONParserNew.parseSuccess(response)
        val result = ZCActionResult()
        // A missing message gives an empty success message.
        result.successMessage = json.optString("message", "")
        // A custom action's script: its message and tasks (alerts, links, ...) for the screen to run.
        json.optJSONArray("tasks")?.let { tasks ->
            val recordResult = ZCRecordActionResult(records.firstOrNull()?.recordId, result.successMessage)
            recordResult.taskActions = JSONParserKt.parseTasks(tasks)
            result.recordActionResults.add(recordResult)
        }
        return result
    }

    /** Moves a record of a kanban board to another column: {"data":{field: the column's value}}. */
    @Throws(ZCException::class)
    suspend fun moveRecordToKanbanColumn(report: ZCReport, record: ZCRecord, column: ZCKanbanColumn) {
        // first() throws NoSuchElementException when the report has no group-by column.
        val fieldName = report.groupByColumns.first().fieldName
        // The move is a PATCH to the record's edit URL that changes only the kanban field.
        val urlPair = FormAPI.V2.editRecordURL(report.zcApp.appOwner, report.zcApp.appLinkName, report.componentLinkName, record.recordId, null, report.zcApp)
        JSONParserNew.parseSuccess(NetworkUtil.postURLUsingPatchMethod(urlPair, "Edit record API",
            JSONObject().put("data", JSONObject().put(fieldName, column.columnValue)).toString()))
    }

    /** Deletes a record of a report. */
    @Throws(ZCException::class)
    suspend fun deleteRecord(report: ZCReport, record: ZCRecord): Boolean {
        // A record is dropped from the report's list only after the server confirms the delete.
        val urlPair = ReportAPI.V2.getDeleteRecordURLV2(report.zcApp, report.componentLinkName, record.recordId)
        JSONParserNew.parseSuccess(NetworkUtil.postURLUsingDeleteMethod(urlPair, "Delete record API"))
        report.records.remove(record)
        return true
    }
}
