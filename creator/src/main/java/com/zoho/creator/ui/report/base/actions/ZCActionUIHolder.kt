package com.zoho.creator.ui.report.base.actions

import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCRecord

/** The result of a report or record action as a screen shows it. */
open class ZCActionUIHolder(val action: ZCAction, val actionUrls: List<String>, val actionResult: ZCActionResult?) {
    var recordIds: List<String> = emptyList()
    /** Records the action sent back (a duplicate's copies); null when the report must be fetched again. */
    var refreshedRecords: List<ZCRecord>? = null
}

class SummaryZCActionUIHolder(action: ZCAction, actionUrls: List<String>, actionResult: ZCActionResult?) :
    ZCActionUIHolder(action, actionUrls, actionResult)

class ListReportZCActionUIHolder(action: ZCAction, actionUrls: List<String>, actionResult: ZCActionResult?) :
    ZCActionUIHolder(action, actionUrls, actionResult)
