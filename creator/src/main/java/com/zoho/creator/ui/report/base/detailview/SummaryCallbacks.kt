package com.zoho.creator.ui.report.base.detailview

import android.content.Context
import android.content.Intent
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.webkit.JavascriptInterface
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.FileDownloader
import com.zoho.creator.ui.report.base.SummaryImageHolder
import com.zoho.creator.ui.report.base.ZCViewUtil
import java.io.File

/** Told whether a storage permission asked for was granted. */
interface PermissionCallback {
    fun updatePermissionUI(resultCode: Int, permissionStatus: Boolean)
}

/** Told to redraw a value's view. */
interface UiCallback {
    fun updateUI()
}

/**
 * A record's media file downloading for its summary: when it ends the value shows its details
 * again, and a downloaded media file opens when the summary still shows its record.
 */
class DownloadStatusListener(private val downloadId: String, private val holder: SummaryImageHolder.MediaFieldViewHolder,
                             private val builder: ReportColumnLayoutBuilderForSummary, private val actionToStartMedia: String,
                             private val fieldType: ZCFieldType, private val file: File,
                             private val helper: ZCViewUtil.OnPostSummaryFileDownloadActionsHelper?, private val record: ZCRecord,
                             private val displayName: String) : FileDownloader.FileDownloadStatusListener {
    override fun onDownloadStarted() {
        holder.showProgressBar()
    }

    override fun onDownloadCompleted(file: File) {
        ZCViewUtil.downloaderRunningThreads.remove(downloadId)
        holder.mediaFieldLine1.text = actionToStartMedia
        holder.showDetailsLayout()
        if (helper?.canExecuteOpenActionForMediaFileOnDownloadCompletion(record.recordId) == true) {
            holder.container.performClick()
        }
    }

    override fun onDownloadFailed(exception: Exception?) {
        ZCViewUtil.downloaderRunningThreads.remove(downloadId)
        holder.showDetailsLayout()
    }
}

/** The bridge ("Component") a subform's HTML calls when one of its entries is tapped. */
class JavaScriptInterface(private val value: ZCRecordValue, private val builder: ReportColumnLayoutBuilderForSummary, private val record: ZCRecord,
                          private val subformEntries: Map<*, *>, private val context: Context) {
    /** The entry's text, as the page shows it. */
    @JavascriptInterface
    fun getEntry(position: Int): String = subformEntries.values.elementAtOrNull(position)?.toString() ?: ""
}

/**
 * A linked subform entry in a summary's text; its link is the entry's position. A tap opens the
 * row's own summary, in the subform's report (the field's base view), over the current report.
 */
class SubFormClickable(private val value: ZCRecordValue, private val builder: ReportColumnLayoutBuilderForSummary, val position: Int,
                       private val record: ZCRecord, private val subformEntries: Map<*, *>, private val span: URLSpan) : ClickableSpan() {
    override fun onClick(widget: View) {
        val linkedView = value.field.baseView ?: return
        val baseReport = ZOHOCreator.currentView ?: return
        ZCBaseUtil.setUserObject("SUB_FIELD", value.field)
        widget.context.startActivity(Intent(widget.context, DetailViewListActivity::class.java)
            .putExtra("IS_SUBFORM_RECORD_SUMMAR", true)
            .putExtra("LINKED_VIEW_APP_LINKNAME", linkedView.appLinkName)
            .putExtra("LINKED_VIEW_LINK_NAME", linkedView.componentLinkName)
            .putExtra("SUBFORM_REC_ID", subformEntries.keys.elementAtOrNull(position)?.toString())
            .putExtra("IS_LINKED_SUBFORM", value.field.isLinkedSubform)
            .putExtra("BASE_VIEW_APP_LINK_NAME", baseReport.appLinkName)
            .putExtra("LINKED_BASE_VIEW_LINK_NAME", baseReport.componentLinkName)
            .putExtra("BASEFORM_REC_ID", record.recordId))
    }
}
