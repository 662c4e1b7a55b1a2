package com.zoho.creator.ui.report.base

import android.content.Intent
import android.os.Bundle
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.FilePreviewActivity
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil

/**
 * A tapped image of a record's summary: the file preview of the field's files, with its
 * files listed. The record and field come as SUMMARY_CURRENT_RECORD_ID and SUMMARY_FIELD_TO_SHOW; the
 * report is a subform's (user object SUBFORM_VIEW) or the current one.
 */
class SummaryImagePreviewActivity : ZCBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val report = ZCBaseUtil.getUserObject("SUBFORM_VIEW") as? ZCReport ?: ZOHOCreator.getCurrentView()
        val recordId = intent.getStringExtra("SUMMARY_CURRENT_RECORD_ID")
        val record = report?.records?.firstOrNull { it.recordId == recordId }
        val recordValue = record?.getRecordValue(intent.getStringExtra("SUMMARY_FIELD_TO_SHOW"))
        if (report == null || recordValue == null) {
            finish()
            return
        }
        ZCBaseUtil.setUserObject("BASE_REPORT", report)
        ZCBaseUtil.setUserObject("RECORD_VALUE", recordValue)
        val preview = Intent(this, FilePreviewActivity::class.java)
        preview.putExtra("RECORD_ID", recordId)
        startActivity(preview)
        finish()
    }
}
