/*
 * Prepares record values for a detail view and attaches click behaviour to them. For linked
 * lookups and subforms it turns each entry's HTML into display text, giving every image a readable
 * alt label and an absolute source. It turns e-mail values into mailto links. Inside a table
 * layout, media, subform-like and AR fields are handed to a ReportColumnLayoutBuilderForSummary
 * that this class creates. For TextViews it adds links, click listeners or spans according to the
 * field type, and it writes the decodeData and link flags into formatterInfo for the caller to act
 * on.
 */
package com.zoho.creator.ui.report.base.layoutbuilder

import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.View
import android.widget.TableLayout
import android.widget.TextView

import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.SubFormReportProperties
import com.zoho.creator.framework.model.components.report.ZCCell
import com.zoho.creator.framework.model.components.report.ZCDatablock
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.JSONParserKt
import com.zoho.creator.framework.utils.ZCURL
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.DialogActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.report.base.EncryptedFieldValueSpan
import com.zoho.creator.ui.report.base.RecordItemLayoutBuilder
import com.zoho.creator.ui.report.base.ZCViewUtil
import com.zoho.creator.ui.report.base.actions.ReportActionHandler
import com.zoho.creator.ui.report.base.detailview.LayoutBuilderHelper
import com.zoho.creator.ui.report.base.detailview.ReportColumnLayoutBuilderForSummary

import org.jsoup.Jsoup
import org.jsoup.nodes.Document

/**
 * Each instance owns one summary column builder, and passes itself into that builder when it is
 * created.
 */
@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "USELESS_CAST", "LocalVariableName", "RegExpSimplifiable", "RegExpRedundantEscape", "RegExpRedundantClassElement", "RegExpRedundantNestedCharacterClass", "ArrayInDataClass", "EnumEntryName", "IldcExamplesInspection")
class DetailViewZmlLayoutBuilder(context: Context, baseReport: ZCReport, properties: SubFormReportProperties?, actionHandler: ReportActionHandler, layoutBuilderHelper: LayoutBuilderHelper, recordItemLayoutBuilder: RecordItemLayoutBuilder) : AbstractZmlLayoutBuilder(context, baseReport, actionHandler, recordItemLayoutBuilder) {
    private val reportColumnLayoutBuilderForSummary: ReportColumnLayoutBuilderForSummary = ReportColumnLayoutBuilderForSummary(context, baseReport, properties, this, actionHandler, layoutBuilderHelper)
    override fun getModifiedTextPropertyForField(toSet: String, recordValue: ZCRecordValue, formatterInfo: FormatterInfo): String {
        @Suppress("NAME_SHADOWING") var toSet = toSet
        // With no entries the result is an empty string and decodeData is left untouched.
        if ((recordValue.field.isLinkedLookup || ZCFieldType.SUB_FORM === recordValue.field.type)) {
            val sb = StringBuilder()
            for (entry in recordValue.subformEntriesKeyValueList.entries) {
                val value = entry.value
                val doc = Jsoup.parse(JSONParserKt.replaceURLForCreatorImage(value))
                val outputSettings = Document.OutputSettings()
                // Pretty printing is turned off so that body().html() returns the markup without
                // added line breaks or indentation.
                doc.outputSettings(outputSettings.prettyPrint(false))
                val imgEl = doc.select("img")
                for (el in imgEl) {
                    var fileName: String? = null
                    val src = el.attr("src")
                    // For export or live URLs the file name is taken from the query part of the
                    // URL.
                    if ((ZOHOCreator.isCreatorExportUrl(src) || ZOHOCreator.isCreatorLiveUrl(src))) {
                        // Without a usable query part the whole URL is passed on
                        var urlVariables = src
                        val questionIndex = src.indexOf("?")
                        if ((questionIndex != -1 && questionIndex != src.length - 1)) {
                            urlVariables = src.substring(questionIndex)
                        }
                        fileName = ZCBaseUtil.getFileNameFromCreatorUrl(urlVariables, "")
                    } else if ((src.startsWith("/"))) {
                        val arr = src.split("/").toTypedArray()
                        fileName = arr[arr.size - 1]
                        el.attr("src", ZCURL.creatorServerURL + src)
                    }
                    // The label is chosen in order: an existing alt, then the derived file name,
                    // then the raw src. Each is cut to 24 characters with an ellipsis at the end.
                    // Any other absolute src leaves fileName null.
                    if ((el.hasAttr("alt"))) {
                        el.attr("alt", ZCBaseUtilKt.ellipsize(el.attr("alt"), 24, TextUtils.TruncateAt.END))
                    } else {
                        if (fileName != null) {
                            el.attr("alt", ZCBaseUtilKt.ellipsize(fileName, 24, TextUtils.TruncateAt.END))
                        } else {
                            el.attr("alt", ZCBaseUtilKt.ellipsize(src, 24, TextUtils.TruncateAt.END))
                        }
                    }
                }
                if ((sb.length > 0)) {
                    sb.append(" ")
                }
                sb.append(doc.body().html())
                // The flag is set once for each entry processed, so it stays false only when there
                // are no entries.
                formatterInfo.decodeData = true
            }
            toSet = sb.toString()
        } else if ((recordValue.field.type === ZCFieldType.EMAIL && !toSet.contains("<a href"))) {
            toSet = "<a href=\"mailto:$toSet\">$toSet</a>"
        }
        return toSet
    }

    /**
     * Returns true only when rootLayout is a TableLayout and the field type falls into one of the
     * three routed groups. For any other layout or type nothing is done and false is returned.
     */
    override fun handleSetRecordValuesForField(rootLayout: View, childView: View, datablock: ZCDatablock?, record: ZCRecord, recordValue: ZCRecordValue): Boolean {
        var handled: Boolean
        if (rootLayout !is TableLayout) {
            handled = false
        } else {
            handled = true
            val zcFieldType = recordValue.field.type
            // The five media types share one delegate call, with the last argument left null.
            if ((ZCFieldType.IMAGE === zcFieldType || ZCFieldType.SIGNATURE === zcFieldType || ZCFieldType.FILE_UPLOAD === zcFieldType || ZCFieldType.AUDIO === zcFieldType || ZCFieldType.VIDEO === zcFieldType)) {
                reportColumnLayoutBuilderForSummary.setRecordValuesForMediaField(childView, datablock, record, recordValue, null)
            } else if ((ZCFieldType.SUB_FORM === zcFieldType || ZCFieldType.RICH_TEXT === zcFieldType || ZCFieldType.FORMULA === zcFieldType)) {
                reportColumnLayoutBuilderForSummary.setRecordValuesForSubForm(childView, datablock, record, recordValue)
            } else if ((ZCFieldType.AR_FIELD === zcFieldType)) {
                reportColumnLayoutBuilderForSummary.setRecordValuesForARField(childView, datablock, record, recordValue)
            } else {
                handled = false
            }
        }
        return handled
    }

    /**
     * Only TextViews are changed. Once past the branch below, each of them gets the theme link
     * colour.
     */
    override fun setViewPropertiesForFieldView(viewForField: View?, toSet: String, recordValue: ZCRecordValue, formatterInfo: FormatterInfo, fieldSpecificInfo: FieldSpecificInfo?) {
        if ((viewForField is TextView)) {
            // This branch is taken for a field that is not encrypted. It is also taken when info
            // is present and is either not encrypted-field info or holds a decrypted value. An
            // encrypted field with no info, or with undecrypted info, goes to the else branch.
            if ((fieldSpecificInfo != null && 
                    (fieldSpecificInfo !is EncryptedFieldInfo || fieldSpecificInfo.isDecryptedValue) || 
                    !recordValue.field.isEncryptedField)) {
                val type = recordValue.field.type
                if (type === ZCFieldType.PHONE_NUMBER) {
                    // Phone links are made clickable only when the formatted text already contains
                    // an anchor.
                    if (toSet.contains("<a href=")) {
                        Linkify.addLinks((viewForField as TextView), Linkify.PHONE_NUMBERS)
                        formatterInfo.link = true
                        viewForField.linksClickable = true
                        viewForField.movementMethod = LinkMovementMethod.getInstance()
                    }
                } else if ((recordValue.field.type === ZCFieldType.ADDRESS)) {
                    // Linking needs non-empty text, link-to-map enabled, and a valid latitude and
                    // longitude. A tap opens a map at those coordinates, using the display value
                    // as the label.
                    if ((toSet.isNotEmpty() && recordValue.field.isLinkToMapEnabled && 
                            ZCBaseUtil.isValidCoordinate(recordValue.latitude) && ZCBaseUtil.isValidCoordinate(recordValue.longitude))) {
                        formatterInfo.link = true
                        viewForField.setOnClickListener {
                            ZCViewUtil.openAddressInGoogleMap(context, "${recordValue.latitude}", 
                                     "${recordValue.longitude}", recordValue.displayValue)
                        }
                    }
                } else if ((recordValue.field.type === ZCFieldType.EMAIL)) {
                    if ((toSet.contains("<a href"))) {
                        Linkify.addLinks((viewForField as TextView), Linkify.EMAIL_ADDRESSES)
                        formatterInfo.link = true
                        viewForField.linksClickable = true
                        viewForField.movementMethod = LinkMovementMethod.getInstance()
                    }
                } else if ((recordValue.field.type === ZCFieldType.EXTERNAL_FIELD)) {
                    if ((toSet.isNotEmpty())) {
                        formatterInfo.link = true
                        viewForField.setOnClickListener {
                            // The record value is stored as a user object under "choiceValue"
                            // before the activity starts, so it is already in place when
                            // DialogActivity runs.
                            val extFieldIntent = Intent(context, DialogActivity::class.java)
                            extFieldIntent.putExtra("ISFROMRECORDSUMMARY", true)
                            ZCBaseUtil.setUserObject("choiceValue", recordValue)
                            context.startActivity(extFieldIntent)
                        }
                    }
                } else if ((recordValue.field.type === ZCFieldType.URL && toSet.contains("href"))) {
                    var url = ""
                    val doc = Jsoup.parse(toSet)
                    val eles = doc.select("a")
                    val eleIt = eles.iterator()
                    while (eleIt.hasNext()) {
                        val ele = eleIt.next()
                        url = ele.attr("href")
                        break
                    }
                    if (!url.isEmpty()) {
                        formatterInfo.link = true
                        val finalUrl = url
                        viewForField.setOnClickListener {
                            ZCViewUtil.loadUrl(actionHandler, finalUrl)
                        }
                    }
                }
            } else {
                // An encrypted value that is still hidden gets link movement handling, so spans
                // placed on its text can react to taps. An existing LinkMovementMethod is kept as
                // it is.
                val fieldValueView = viewForField as TextView
                if ((fieldValueView.movementMethod !is LinkMovementMethod)) {
                    fieldValueView.movementMethod = LinkMovementMethod.getInstance()
                }
                fieldValueView.linksClickable = true
            }
            viewForField.setLinkTextColor(ZCBaseUtil.getThemeColor(context))
        }
    }

    /**
     * When the field shows its decrypted value on click and the value is not yet decrypted, the
     * whole text is covered by an EncryptedFieldValueSpan. Otherwise formula fields get URL spans
     * in the link colour. Other types, and views that are not TextViews, are left as they are.
     */
    override fun applyFormattedText(view: View?, formattedText: SpannableStringBuilder, record: ZCRecord, zcRecValue: ZCRecordValue, cell: ZCCell?, formatterInfo: FormatterInfo, fieldSpecificInfo: FieldSpecificInfo?) {
        if ((view is TextView)) {
            if ((zcRecValue.field.isShowDecryptedValueOnClick && 
                    (fieldSpecificInfo == null || 
                    (fieldSpecificInfo is EncryptedFieldInfo && !fieldSpecificInfo.isDecryptedValue)))) {
                // The exclusive-exclusive flags mean that text later inserted at either end of the
                // span falls outside it.
                formattedText.setSpan(EncryptedFieldValueSpan(context, baseReport, zcRecValue.field, record, view, true, actionHandler), 0, formattedText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else if ((ZCFieldType.FORMULA === zcRecValue.field.type)) {
                ZCViewUtil.setURLSpansForField(actionHandler, view, formattedText, zcRecValue.isUnderLine, ZCViewUtil.getURLLinkColor(context))
            }
        }
    }

}
