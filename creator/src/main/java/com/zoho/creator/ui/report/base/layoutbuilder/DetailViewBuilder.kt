/*
 * Turns one datablock into views. constructViewFromReport chooses whose records and which fields
 * to show, then appends a table for each record, built by a DetailViewZmlLayoutBuilder made for
 * the block's own report.
 */
package com.zoho.creator.ui.report.base.layoutbuilder

import android.content.Context
import android.widget.LinearLayout
import com.zoho.creator.framework.model.components.report.SubFormReportProperties
import com.zoho.creator.framework.model.components.report.ZCDatablock
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.report.base.RecordItemLayoutBuilder
import com.zoho.creator.ui.report.base.actions.ReportActionHandler
import com.zoho.creator.ui.report.base.detailview.LayoutBuilderHelper

/** Builds a record summary's datablocks: each block's fields as a table of labels and values. */
class DetailViewBuilder(private val context: Context, private val report: ZCReport, private val actionHandler: ReportActionHandler,
                        private val layoutBuilderHelper: LayoutBuilderHelper, private val subFormReportProperties: SubFormReportProperties?) {

    private var isDynamicParentLayout = false

    fun setDynamicParentLayout(isDynamicParentLayout: Boolean) {
        this.isDynamicParentLayout = isDynamicParentLayout
    }

    /** Adds the datablock's view of the record (from the block's own report) to the container. */
    fun constructViewFromReport(datablock: ZCDatablock, record: ZCRecord, blockReport: ZCReport, container: LinearLayout) {
        // Both builders are made anew on each call and bound to blockReport, so the labels and
        // values come from the block's report, not the summary's.
        val itemLayoutBuilder = RecordItemLayoutBuilder(context, blockReport, 1)
        val builder = DetailViewZmlLayoutBuilder(context, blockReport, subFormReportProperties, actionHandler, layoutBuilderHelper, itemLayoutBuilder)
        // When the datablock lists no fields, every column of the block's report is shown, in
        // column order.
        val fields = datablock.datablockFieldsStringList.takeIf { it.isNotEmpty() } ?: blockReport.columns.map { it.fieldName }
        // This compares identity, not equality. A block that reuses the summary's own report
        // (fetchRelatedDatablockSync returns it for block type 1) shows only this record, while a
        // related report shows every record it holds.
        val records = if (blockReport === report) listOf(record) else blockReport.records
        for (blockRecord in records) {
            container.addView(builder.buildRecordTable(datablock, blockRecord, fields))
        }
    }
}
