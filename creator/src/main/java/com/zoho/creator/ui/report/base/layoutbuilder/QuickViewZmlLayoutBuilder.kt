/*
 * Prepares record values for a quick view. For linked lookups and subforms, every image in an
 * entry's HTML becomes a short text link, and the entries are joined with single spaces. Every
 * other value passes through unchanged. The view, spanning and record-value hooks are left empty,
 * so this builder handles no field itself.
 */
package com.zoho.creator.ui.report.base.layoutbuilder

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View

import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCCell
import com.zoho.creator.framework.model.components.report.ZCDatablock
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.JSONParserKt
import com.zoho.creator.framework.utils.ZCURL
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.report.base.RecordItemLayoutBuilder
import com.zoho.creator.ui.report.base.actions.ReportActionHandler

import org.jsoup.Jsoup
import org.jsoup.nodes.Document

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "LocalVariableName", "RegExpSimplifiable", "RegExpRedundantEscape", "RegExpRedundantClassElement", "RegExpRedundantNestedCharacterClass", "ArrayInDataClass", "EnumEntryName", "IldcExamplesInspection")
class QuickViewZmlLayoutBuilder(context: Context, baseReport: ZCReport, actionHandler: ReportActionHandler, recordItemLayoutBuilder: RecordItemLayoutBuilder) : AbstractZmlLayoutBuilder(context, baseReport, actionHandler, recordItemLayoutBuilder) {
    /**
     * Each entry value is parsed as HTML, and each img element is renamed to an anchor that gets
     * an href and a label of at most 16 characters. The entry bodies are then joined with single
     * spaces. Non-subform, non-lookup values are returned as given.
     */
    override fun getModifiedTextPropertyForField(toSet: String, recordValue: ZCRecordValue, formatterInfo: FormatterInfo): String {
        var toSet = toSet
        if ((recordValue.field.isLinkedLookup || ZCFieldType.SUB_FORM === recordValue.field.type)) {
            val sb = StringBuilder()
            for (entry in recordValue.subformEntriesKeyValueList.entries) {
                val value = entry.value
                val doc = Jsoup.parse(JSONParserKt.replaceURLForCreatorImage(value))
                val settings = Document.OutputSettings()
                val outputSettings = settings.prettyPrint(false)
                doc.outputSettings(outputSettings)
                val imgEl = doc.select("img")
                // Images are shown as links labelled with their file name
                imgEl.tagName("a")
                for (el in imgEl) {
                    // The alt text is the starting label, but export, live and relative sources
                    // replace it with a file name derived from the URL.
                    var fileName: String? = el.attr("alt")
                    val attr = el.attr("src")
                    if ((ZOHOCreator.isCreatorExportUrl(attr) || ZOHOCreator.isCreatorLiveUrl(attr))) {
                        // Without a usable query part the whole URL is passed on
                        var urlVariables = attr
                        val questionIndex = attr.indexOf("?")
                        if ((questionIndex != -1 && questionIndex != attr.length - 1)) {
                            urlVariables = attr.substring(questionIndex + 1)
                        }
                        fileName = ZCBaseUtil.getFileNameFromCreatorUrl(urlVariables, "")
                        el.attr("href", attr)
                    } else if ((attr.startsWith("/"))) {
                        // For "/img/a.png" the label becomes "a.png" and the href becomes
                        // creatorServerURL followed by "/img/a.png".
                        val arr = attr.split("/").toTypedArray()
                        fileName = arr[arr.size - 1]
                        el.attr("href", ZCURL.creatorServerURL + attr)
                    } else {
                        el.attr("href", attr)
                    }
                    // An alt that is missing or empty, or a derived name that is empty, falls back
                    // to the raw src as the label.
                    if (fileName != null && fileName.isNotEmpty()) {
                        el.text(ZCBaseUtilKt.ellipsize(fileName, 16, TextUtils.TruncateAt.END))
                    } else {
                        el.text(ZCBaseUtilKt.ellipsize(attr, 16, TextUtils.TruncateAt.END))
                    }
                }
                // These removals act on all the renamed elements at once, so the anchors keep href
                // and alt but no image source or border.
                imgEl.removeAttr("border")
                imgEl.removeAttr("src")
                if ((sb.length > 0)) {
                    sb.append(" ")
                }
                sb.append(doc.body().html())
                // The flag is set once for each entry processed, so it stays false only when there
                // are no entries.
                formatterInfo.decodeData = true
            }
            toSet = sb.toString()
        }
        return toSet
    }

    /**
     * Intentionally empty: the quick view adds no spans to the formatted text.
     */
    override fun applyFormattedText(view: View?, formattedText: SpannableStringBuilder, record: ZCRecord, zcRecValue: ZCRecordValue, cell: ZCCell?, formatterInfo: FormatterInfo, fieldSpecificInfo: FieldSpecificInfo?) {}
    /**
     * Always reports the field as not handled, so no special layout is applied here.
     */
    override fun handleSetRecordValuesForField(rootLayout: View, childView: View, datablock: ZCDatablock?, record: ZCRecord, recordValue: ZCRecordValue): Boolean {
        return false
    }

    /**
     * Intentionally empty: the quick view adds no links or click listeners to field views.
     */
    override fun setViewPropertiesForFieldView(viewForField: View?, toSet: String, recordValue: ZCRecordValue, formatterInfo: FormatterInfo, fieldSpecificInfo: FieldSpecificInfo?) {}

    companion object
}
