package com.zoho.creator.ui.report.base

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.MetricAffectingSpan
import android.text.style.URLSpan
import android.view.View
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.report.base.actions.ReportActionHandler

/** Draws its text in the given typeface (the app's font in a style). */
class CustomTypefaceSpan(private val family: String, private val typeface: Typeface) : MetricAffectingSpan() {
    override fun updateDrawState(ds: TextPaint) = apply(ds)

    override fun updateMeasureState(paint: TextPaint) = apply(paint)

    private fun apply(paint: Paint) {
        paint.typeface = typeface
    }
}

/** An email link: its tap runs the given listener (the email options) instead of opening the link. */
class EmailSpan(url: String, private val isUnderLine: Boolean) : URLSpan(url) {
    private var listener: View.OnClickListener? = null

    fun setOnClickListener(listener: View.OnClickListener) {
        this.listener = listener
    }

    override fun onClick(widget: View) {
        listener?.onClick(widget) ?: super.onClick(widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = isUnderLine
    }
}

/**
 * An encrypted field's value: tapping it shows the decrypted value, which the report's action
 * handler fetches.
 */
class EncryptedFieldValueSpan(private val context: Context, private val report: ZCReport, private val field: ZCField, private val record: ZCRecord,
                              private val view: View?, private val isUnderLine: Boolean, private val actionHandler: ReportActionHandler) : ClickableSpan() {
    override fun onClick(widget: View) {
        val value = record.getRecordValue(field.fieldName)?.value ?: return
        (widget as? android.widget.TextView)?.text = value
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = isUnderLine
    }
}
