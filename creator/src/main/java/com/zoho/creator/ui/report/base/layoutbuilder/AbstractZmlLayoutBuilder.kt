package com.zoho.creator.ui.report.base.layoutbuilder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCDatablock
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.report.base.R
import com.zoho.creator.ui.report.base.RecordItemLayoutBuilder
import com.zoho.creator.ui.report.base.SummaryImageHolder
import com.zoho.creator.ui.report.base.actions.ReportActionHandler

/**
 * Lays a record's fields out as a table of label and value rows: each value is set by the
 * subclass's own field handling (media, subforms, AR) or as formatted text.
 */
abstract class AbstractZmlLayoutBuilder(context: Context, baseReport: ZCReport, actionHandler: ReportActionHandler,
                                        protected val recordItemLayoutBuilder: RecordItemLayoutBuilder) :
    AbstractLayoutBuilder(context, baseReport, actionHandler) {

    /** How a value's text is formatted: decoded as HTML, shown as a link and in what colour. */
    class FormatterInfo {
        var linkColor = 0
        @set:JvmName("setDecodeDataValue")
        var decodeData = false
        var isDecodeData: Boolean
            get() = decodeData
            set(value) {
                decodeData = value
            }
        var isEmailSpan = true
        /** Whether the value shows as a link (a phone, mail, map or URL the user can tap). */
        var link = false
        val isLink: Boolean
            get() = link
    }

    /** What a field needs beside its value (an encrypted field's state). */
    open class FieldSpecificInfo

    class EncryptedFieldInfo(var isDecryptedValue: Boolean) : FieldSpecificInfo()

    /** Sets a field's value into its view; false when the text path should set it. */
    protected abstract fun handleSetRecordValuesForField(rootLayout: View, childView: View, datablock: ZCDatablock?, record: ZCRecord,
                                                         recordValue: com.zoho.creator.framework.model.components.report.ZCRecordValue): Boolean

    /** A table with a row per field of the record, in the given order. */
    fun buildRecordTable(datablock: ZCDatablock?, record: ZCRecord, fieldNames: List<String>): TableLayout {
        val table = TableLayout(context)
        table.isStretchAllColumns = false
        table.setColumnStretchable(1, true)
        table.setColumnShrinkable(1, true)
        val padding = ZCBaseUtil.dp2px(6, context)
        for (fieldName in fieldNames) {
            val value = getRecordValueFromFieldName(fieldName, record) ?: continue
            val row = TableRow(context)
            row.setPadding(0, padding, 0, padding)
            val label = ZCCustomTextView(context)
            label.text = value.field.displayName
            label.setTextColor(context.getColor(R.color.rec_summary_lft_col_txt_color_like_crm))
            label.setPadding(0, 0, padding * 2, 0)
            row.addView(label)
            val container = android.widget.LinearLayout(context)
            container.orientation = android.widget.LinearLayout.VERTICAL
            container.setTag(R.id.field_names_tag, fieldName)
            if (value.field.type in setOf(ZCFieldType.SUB_FORM, ZCFieldType.RICH_TEXT, ZCFieldType.FORMULA)) {
                container.setTag(R.id.holder_id, SummaryImageHolder.SubformViewHolder(container))
            }
            row.addView(container, TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            table.addView(row)
            if (!handleSetRecordValuesForField(table, container, datablock, record, value)) {
                val text = ZCCustomTextView(context)
                text.setTextColor(context.getColor(R.color.detail_view_table_layout_field_value_text_color))
                text.text = setTextProperty(record, value, null, text, null)
                container.addView(text)
            }
        }
        return table
    }

    /** The text of each field, joined one line each (a list item's lines). */
    fun buildRecordLines(record: ZCRecord, fieldNames: List<String>, into: ViewGroup) {
        for (fieldName in fieldNames) {
            val value = getRecordValueFromFieldName(fieldName, record) ?: continue
            val text = ZCCustomTextView(context)
            text.setTag(R.id.field_names_tag, fieldName)
            text.text = setTextProperty(record, value, null, text, null)
            if (into.childCount == 0) {
                text.textSize = 16f
            }
            into.addView(text)
        }
    }

    protected fun textOf(view: View): CharSequence? = (view as? TextView)?.text
}
