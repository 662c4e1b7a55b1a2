package com.zoho.creator.ui.report.base

import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.ui.base.openurl.OpenUrlScriptActionClientHandler
import com.zoho.creator.ui.report.base.viewmodels.ReportBaseViewModel

/** A script's refresh from a screen the report opened: the report becomes the current one again and its records reload. */
class ScriptActionsInReportHandler(private val viewModel: ReportBaseViewModel<*>) : OpenUrlScriptActionClientHandler {
    override fun handleScriptRefreshAction() {
        ScriptActionsReportAction(viewModel).invoke()
        viewModel.zcComponent?.let { viewModel.fetchReportFromNetwork(it, true, com.zoho.creator.ui.base.AsyncProperties(viewModel)) }
    }
}

/** A record value that knows its record (the image values of a record list). */
class ZCRecordValueHeader(val record: ZCRecord, field: com.zoho.creator.framework.model.components.form.ZCField, value: String) :
    com.zoho.creator.framework.model.components.report.ZCRecordValue(field, value)

/** A report screen that runs its records' actions through a handler. */
interface ReportDelegate {
    val actionHandler: com.zoho.creator.ui.report.base.actions.ReportActionHandler?
}
