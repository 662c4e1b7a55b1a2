package com.zoho.creator.ui.report.base.layoutbuilder

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.report.base.R

/** A single record (a CRM record to pick) as a table of its fields' labels and values. */
class DetailViewTableLayoutBuilderForRecord(private val context: Context, private val fragment: Any?, private val fields: List<Any?>) {

    /** One row per field: its label, and an empty value cell. */
    fun constructTableLayout(recordLayout: LinearLayout, tableLayout: TableLayout) {
        val padding = ZCBaseUtil.dp2px(6, context)
        for (field in fields.filterIsInstance<ZCField>()) {
            val row = TableRow(context)
            row.setPadding(0, padding, 0, padding)
            val label = ZCCustomTextView(context)
            label.text = field.displayName
            label.setPadding(0, 0, padding * 2, 0)
            label.setTextColor(context.getColor(R.color.rec_summary_lft_col_txt_color_like_crm))
            row.addView(label)
            val value = ZCCustomTextView(context)
            value.tag = field.fieldName
            row.addView(value, TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            tableLayout.addView(row)
        }
    }

    /** Fills each row's value with the record's (its display value, or else its value). */
    fun setRecord(tableLayout: TableLayout, recordLayout: LinearLayout, record: ZCRecord) {
        for (i in 0 until tableLayout.childCount) {
            val row = tableLayout.getChildAt(i) as? TableRow ?: continue
            val valueView = row.getChildAt(1) as? ZCCustomTextView ?: continue
            valueView.text = record.getRecordValue(valueView.tag as String)?.let { it.displayValue ?: it.value } ?: ""
        }
    }
}
