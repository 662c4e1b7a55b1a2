/*
 * Holds detail-view display settings on top of the report ones: record comments default on, footer
 * background unset.
 */
package com.zoho.creator.ui.report.base.detailview

import android.graphics.drawable.Drawable

import com.zoho.creator.ui.report.base.ReportCustomProperties

class DetailViewCustomProperties : ReportCustomProperties() {
    var isRecordCommentsEnabled: Boolean = true
    var commentsFooterBarBackground: Drawable? = null
}
