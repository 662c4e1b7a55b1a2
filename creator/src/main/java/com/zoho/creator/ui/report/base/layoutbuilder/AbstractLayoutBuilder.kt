/*
 * Turns the values of a report record into styled Android text. setTextProperty decides from the
 * field type whether the value needs HTML decoding, and it prefixes a currency symbol where one
 * applies. It then lets the subclass rewrite the string and adjust the view. getFormattedText
 * trims the result, parses HTML when asked, and adds size, color, typeface, decoration, background
 * and link spans. It then hands the builder to the subclass's applyFormattedText.
 * getValueToSetFromRecordValue fills a label's "${field}" placeholders by running each matching
 * record value through the same path.
 */
package com.zoho.creator.ui.report.base.layoutbuilder

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView

import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCCell
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.base.GlideImageGetter
import com.zoho.creator.ui.base.TypefaceManager
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextStyle
import com.zoho.creator.ui.report.base.CustomTypefaceSpan
import com.zoho.creator.ui.report.base.EmailSpan
import com.zoho.creator.ui.report.base.R
import com.zoho.creator.ui.report.base.ZCViewUtil
import com.zoho.creator.ui.report.base.actions.ReportActionHandler
import com.zoho.creator.ui.report.base.layoutbuilder.AbstractZmlLayoutBuilder.FieldSpecificInfo
import com.zoho.creator.ui.report.base.layoutbuilder.AbstractZmlLayoutBuilder.FormatterInfo
import com.zoho.creator.ui.report.base.utils.URLSpanNoUnderline

import info.degois.damien.android.CustomFontHtml.CustomHtml

import net.nightwhistler.htmlspanner.HtmlSpanner

/**
 * Base for report layout builders. Subclasses supply three hooks that setTextProperty calls in a
 * fixed order: getModifiedTextPropertyForField, then setViewPropertiesForFieldView, and finally
 * applyFormattedText from inside getFormattedText.
 */
abstract class AbstractLayoutBuilder(protected val context : Context, protected val baseReport : ZCReport, protected val actionHandler : ReportActionHandler){

    var runAsyncTaskSerially = false

    /**
     * Looks the field up in recordValueMap first. If that gives nothing, it scans record.values in
     * order and takes the first entry whose field.fieldName equals the name. Returns null when
     * neither lookup finds a match.
     */
    protected fun getRecordValueFromFieldName(fieldName : String, zcRecord : ZCRecord): ZCRecordValue? {
        var zcRecVal : ZCRecordValue? = null
        if (zcRecord != null) {
            if (zcRecord.recordValueMap != null) {
                zcRecVal = zcRecord.recordValueMap?.get(fieldName)
            }
            if (zcRecVal != null) {
                return zcRecVal
            } else {
                // Fallback for records whose map is missing or lacks this key; a linear scan over
                // all values.
                for (zcRecValue in zcRecord.values) {
                    if (fieldName == zcRecValue.field.fieldName) {
                        zcRecVal = zcRecValue
                        break
                    }
                }
            }
        }
        return zcRecVal
    }

    /**
     * Treats a value as empty when its display text, with HTML tags removed, has no characters
     * left. This decides whether a separator is written before the value in a label.
     */
    private fun isRecordValueNotEmpty(zcRecVal: ZCRecordValue?): Boolean {
        if (zcRecVal == null) {
            return false
        }
        var stringValue: String

        val displayValue = zcRecVal.displayValue
        stringValue = Html.fromHtml(displayValue).toString()

        val type = zcRecVal.field.type
        // External field values are stripped a second time, because the first pass can turn
        // encoded entities such as &lt;b&gt; back into tags.
        if (type == ZCFieldType.EXTERNAL_FIELD) {
            stringValue = Html.fromHtml(stringValue).toString()
        }

        if (stringValue.length > 0) {
            return true
        }

        return false
    }

    /**
     * Builds text from a label such as "${A}, ${B}". Each placeholder is replaced by that field's
     * formatted value. The literal text between two placeholders is kept only as a separator.
     * Example: with A = "x" and B = "y", the first placeholder spans 0..3 and appends x, then
     * startValue becomes 4. The next "${" is at 6, so ", " is appended and then y, giving "x, y".
     * Literal text before the first placeholder or after the last one is never appended. A null or
     * empty label, or a null record, gives an empty builder.
     */
    fun getValueToSetFromRecordValue(label: String?, record: ZCRecord?, view: View): SpannableStringBuilder {
        val finalBuilder = SpannableStringBuilder("")
        if (label != null && label.length > 0 && record != null) {
            val CURLY_BRACES_OPEN = "\${"
            val CURLY_BRACES_CLOSE = '}'
            var holderIndexStart = label.indexOf(CURLY_BRACES_OPEN, 0)
            var holderIndexEnd: Int
            var startValue = 0
            var isFirstRecordValueFilled = false
            // Each pass handles one placeholder. startValue marks where the literal text after the
            // previous closing brace begins.
            while (holderIndexStart != -1) {
                holderIndexEnd = label.indexOf(CURLY_BRACES_CLOSE, holderIndexStart)
                // A "${" with no closing brace ends parsing, so the rest of the label is ignored.
                if (holderIndexEnd == -1) {
                    break
                }
                // The + 2 skips the two characters of "${", leaving only the field name.
                val fieldName = label.substring(holderIndexStart + 2, holderIndexEnd)
                val zcRecVal = getRecordValueFromFieldName(fieldName, record)
                // Placeholders naming a field the record lacks are skipped, and so is the
                // separator before them.
                if (zcRecVal != null) {
                    // A separator is written only between an earlier non-empty value and a
                    // non-empty current one. If A is empty in "${A}, ${B}", the result is just B,
                    // with no leading ", ".
                    if (isFirstRecordValueFilled && isRecordValueNotEmpty(zcRecVal)) {
                        val stringSeparatorSpannableBuilder = label.substring(startValue, holderIndexStart)
                        if (stringSeparatorSpannableBuilder.length > 0) {
                            finalBuilder.append(stringSeparatorSpannableBuilder)
                        }
                    }
                    if (!isFirstRecordValueFilled) {
                        if (isRecordValueNotEmpty(zcRecVal)) {
                            isFirstRecordValueFilled = true
                        }
                    }
                    // Called with no cell and no field info, so none of the cell-based size, color
                    // or font-style rules apply to label values.
                    val valueToSetSpannableBuilder = setTextProperty(record, zcRecVal, null, view, null)
                    finalBuilder.append(valueToSetSpannableBuilder)
                }
                // the next separator and placeholder start after the closing brace
                startValue = holderIndexEnd + 1
                holderIndexStart = label.indexOf(CURLY_BRACES_OPEN, startValue)
            }
        }
        return finalBuilder
    }

    /**
     * Produces the final styled text for one value. Null or empty input yields an empty builder,
     * and the subclass hook is not called.
     */
    private fun getFormattedText(view: View?, value: String?, zcRecord: ZCRecord, zcRecValue: ZCRecordValue, zcCell: ZCCell?, formatterInfo: FormatterInfo, fieldInfo: FieldSpecificInfo?): SpannableStringBuilder {
        var builder: SpannableStringBuilder
        if (value != null && value.length > 0) {
            val length = value.length
            var start = 0
            var end = length - 1
            var startFound = false
            // Trims characters at or below ' ' from both ends. The loop first advances start past
            // leading blanks, then moves end back past trailing ones. Example: "  ab " gives start
            // 2 and end 3, so the text becomes "ab".
            while (start <= end) {
                val index = if (!startFound) start else end
                val match = value[index] <= ' '
                if (!startFound) {
                    if (!match) {
                        startFound = true
                    } else {
                        start++
                    }
                } else {
                    if (!match) {
                        break
                    }
                    end--
                }
            }
            var sequence: CharSequence = value.subSequence(start, end + 1).toString()
            // When decoding is on, the parsed result replaces the trimmed sequence. Each parser
            // below is given the untrimmed value.
            if (formatterInfo.isDecodeData) {
                // Subform values shown in a TextView use CustomHtml with an image getter that
                // loads images at most 200 in size. Without a TextView, plain Html.fromHtml is
                // used and images are not loaded.
                if (zcRecValue.field.type == ZCFieldType.SUB_FORM ) {
                    if (view is TextView) {
                        val imageGetter = GlideImageGetter(context, view, baseReport.getZCApp())
                        imageGetter.setMaxSize(200)
                        sequence = CustomHtml.fromHtml(
                                value,
                                Html.FROM_HTML_MODE_COMPACT,
                                null,
                                imageGetter,
                                null
                        )
                    } else {
                        sequence = Html.fromHtml(value)
                    }
                } else {
                    // All other decoded types go through HtmlSpanner with an image getter capped
                    // the same way.
                    val tmpImageGetter = GlideImageGetter(context, (view as TextView?), baseReport.getZCApp())
                    tmpImageGetter.setMaxSize(200)
                    val htmlSpanner = HtmlSpanner(tmpImageGetter)
                    sequence = htmlSpanner.fromHtml(value)
                }
            }

            builder = SpannableStringBuilder(sequence)

            // A font size on the record value wins over the cell's. "16px" and "14px" map to their
            // dimensions, and any other non-empty string maps to the twelve size. Spans here use
            // sequence.length, which still equals the builder length because nothing has been
            // inserted yet.
            if (zcRecValue.fontSize != "") {
                when (zcRecValue.fontSize) {
                    "16px" -> {
                        val fontSize = context.getResources().getDimension(R.dimen.sixteen_font_size).toInt()
                        builder.setSpan(AbsoluteSizeSpan(fontSize), 0, sequence.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    "14px" -> {
                        val fontSize = context.getResources().getDimension(R.dimen.fourteen_font_size).toInt()
                        builder.setSpan(AbsoluteSizeSpan(fontSize), 0, sequence.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    else -> {
                        val fontSize = context.getResources().getDimension(R.dimen.twelve_font_size).toInt()
                        builder.setSpan(AbsoluteSizeSpan(fontSize), 0, sequence.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            } else if (zcCell != null) {
                // The cell's fontSize code applies only when the value has no size of its own. 1
                // maps to seventeen, 2 to fifteen, and anything else to thirteen.
                when (zcCell.fontSize) {
                    1 -> {
                        val fontSize = context.getResources().getDimension(R.dimen.seventeen_font_size).toInt()
                        builder.setSpan(AbsoluteSizeSpan(fontSize), 0, sequence.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    2 -> {
                        val fontSize = context.getResources().getDimension(R.dimen.fifteen_font_size).toInt()
                        builder.setSpan(AbsoluteSizeSpan(fontSize), 0, sequence.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    else -> {
                        val fontSize = context.getResources().getDimension(R.dimen.thirteen_font_size).toInt()
                        builder.setSpan(AbsoluteSizeSpan(fontSize), 0, sequence.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }

            // && binds tighter than ||. The link color applies either to a link without an
            // explicit text color, or in the quick-view builder to a field that shows its
            // decrypted value on click. Both cases override any text color set on the value.
            if(formatterInfo.isLink && !zcRecValue.isTextColorApplied || (this is QuickViewZmlLayoutBuilder && zcRecValue.field.isShowDecryptedValueOnClick)) {
                builder.setSpan(ForegroundColorSpan(formatterInfo.linkColor), 0, sequence.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else if (zcRecValue.isTextColorApplied) {
                builder.setSpan(ForegroundColorSpan(zcRecValue.textColor), 0, sequence.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else if (zcCell != null) {
                // The gray default is used only when the cell has no opacity. An opacity other
                // than "dark" or "medium" falls to the light color.
                var textColor = Color.parseColor("#717984")
                if (zcCell.opacity != null) {
                    if (zcCell.opacity == "dark") {
                        textColor =
                            context.resources.getColor(R.color.opacity_dark)
                    } else if (zcCell.opacity == "medium") {
                        textColor =
                            context.resources.getColor(R.color.opacity_medium)
                    } else {
                        textColor =
                            context.resources.getColor(R.color.opacity_light)
                    }
                }
                builder.setSpan(
                    ForegroundColorSpan(textColor),
                    0,
                    sequence.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            val customTypeFaceManager = TypefaceManager.getInstance()

            // The value's own bold and italic flags win over the cell's font style. For a cell,
            // only "bold" gives a bold face, and "regular" or any other style gives the normal
            // face.
            if (zcRecValue.isBold && zcRecValue.isItalic) {
                val zcTextStyle = ZCCustomTextStyle.BOLD_ITALIC
                builder.setSpan(
                        CustomTypefaceSpan(
                                zcTextStyle.name,
                        customTypeFaceManager.getTypeface(
                                context,
                                zcTextStyle
                        )
                    ),
                                0,
                                sequence.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
            } else if (zcRecValue.isBold) {
                val zcTextStyle = ZCCustomTextStyle.BOLD
                builder.setSpan(
                        CustomTypefaceSpan(
                                zcTextStyle.name,
                        customTypeFaceManager.getTypeface(
                                context,
                                zcTextStyle
                        )
                    ),
                                0,
                                sequence.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
            } else if (zcRecValue.isItalic) {
                val zcTextStyle = ZCCustomTextStyle.ITALIC
                builder.setSpan(
                        CustomTypefaceSpan(
                                zcTextStyle.name,
                        customTypeFaceManager.getTypeface(
                                context,
                                zcTextStyle
                        )
                    ),
                                0,
                                sequence.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
            } else if (zcCell != null) {
                if (zcCell.fontStyle == "regular") {
                    val zcTextStyle = ZCCustomTextStyle.NORMAL
                    builder.setSpan(
                            CustomTypefaceSpan(
                                    zcTextStyle.name,
                        customTypeFaceManager.getTypeface(
                            context,
                            zcTextStyle
                        )
                    ),
                    0,
                            sequence.length,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                } else if (zcCell.fontStyle == "bold") {
                    val zcTextStyle = ZCCustomTextStyle.BOLD
                    builder.setSpan(
                            CustomTypefaceSpan(
                                    zcTextStyle.name,
                        customTypeFaceManager.getTypeface(
                            context,
                            zcTextStyle
                        )
                    ),
                                    0,
                                    sequence.length,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                } else {
                    val zcTextStyle = ZCCustomTextStyle.NORMAL
                    builder.setSpan(
                            CustomTypefaceSpan(
                                    zcTextStyle.name,
                        customTypeFaceManager.getTypeface(
                            context,
                            zcTextStyle
                        )
                    ),
                                    0,
                                    sequence.length,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                }
            }

            // Underline and strikethrough are independent; both spans are added when both flags
            // are set.
            if (zcRecValue.isUnderLine && zcRecValue.isLineThrough) {
                builder.setSpan(StrikethroughSpan(), 0, sequence.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.setSpan(UnderlineSpan(), 0, sequence.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else if (zcRecValue.isUnderLine) {
                builder.setSpan(UnderlineSpan(), 0, sequence.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else if (zcRecValue.isLineThrough) {
                builder.setSpan(StrikethroughSpan(), 0, sequence.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            // Reads any background spans the HTML parsing already produced, so a color from the
            // markup is not covered by the value's own.
            val backgroundSpan: Array<BackgroundColorSpan> = builder.getSpans(
                0,
                builder.length,
                BackgroundColorSpan::class.java
            )

            if (backgroundSpan.isEmpty()) {
                // A visible background gets one padding space on each side so the color extends
                // past the text. The span end is sequence.length + 2. Example: "ab" becomes " ab "
                // with the span covering 0..4. This insert shifts any spans set earlier by one
                // position.
                if (zcRecValue.bgColor != Color.parseColor("#00000000")) {
                    builder.insert(0, " ")
                    builder.append(" ")
                    builder.setSpan(
                        BackgroundColorSpan(zcRecValue.bgColor),
                        0,
                        sequence.length + 2, /** for each space a lenght is inserted*/
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } else {
                    // A fully transparent color is still set over the text, without padding.
                    builder.setSpan(
                        BackgroundColorSpan(zcRecValue.bgColor),
                        0,
                        sequence.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }

            var isEmail = false
            if (ZCFieldType.EMAIL == zcRecValue.field.type) {
                isEmail = true
            }
            // Link spans from the HTML are swapped for custom ones when the value is not
            // underlined or has its own text color. Start and end are read before removeSpan
            // because the positions are lost once the span is gone.
            if (!zcRecValue.isUnderLine || zcRecValue.isTextColorApplied) {
                val spans = builder.getSpans(0, builder.length, URLSpan::class.java)
                for (span in spans) {
                    val start = builder.getSpanStart(span)
                    val end = builder.getSpanEnd(span)
                    builder.removeSpan(span)
                    // An email field whose formatter allows email spans gets an EmailSpan.
                    // Clicking it shows the email options for the value's display text instead of
                    // opening the URL.
                    if (isEmail && formatterInfo.isEmailSpan) {
                        // CUSTOM URL SPAN FOR EMAIL
                            builder.setSpan(
                                EmailSpan(
                                    span.url,
                                    zcRecValue.isUnderLine
                                ).apply {
                                    setOnClickListener {
                                        ZCViewUtil.showEmailOnClickOptions(context,view,zcRecValue.displayValue)
                                    }
                                },
                                start,
                                end,
                                0
                            )
                    } else {
                        // Other links keep their URL, but the value's underline flag decides
                        // whether they are drawn underlined.
                        builder.setSpan(
                            URLSpanNoUnderline(
                                span.url,
                                zcRecValue.isUnderLine
                            ),
                            start,
                            end,
                            0
                        )
                    }
                }
            }

            // The subclass sees the builder after every span here has been applied and can still
            // change it in place. The same builder is then returned.
            applyFormattedText(view, builder,  zcRecord, zcRecValue, zcCell, formatterInfo, fieldInfo)
        } else {
            builder = SpannableStringBuilder("")
        }
        return builder
    }

    /**
     * Entry point for formatting one record value. It fills a FormatterInfo with the theme link
     * color and a decode flag chosen by field type, and the subclass hooks then read it.
     */
    fun setTextProperty(
        zcRecord: ZCRecord,
        zcRecValue: ZCRecordValue,
        zcCell: ZCCell?,
        view: View?,
        fieldInfo: FieldSpecificInfo?
    ): SpannableStringBuilder {

        var valueToDisplay = zcRecValue.displayValue

        val formatterInfo= FormatterInfo()

        formatterInfo.linkColor = ZCBaseUtil.getThemeColor(context)
        // External field values have their tags stripped once here and are still marked for
        // decoding, so leftover markup is parsed again later.
        if (zcRecValue.field.type == ZCFieldType.EXTERNAL_FIELD) {
            val tagRemovedValue = Html.fromHtml(valueToDisplay).toString()
            valueToDisplay = tagRemovedValue
            formatterInfo.isDecodeData = true
        } else if(zcRecValue.field.type == ZCFieldType.FORMULA) {
            // Formula values are decoded only when their display type is "html".
            formatterInfo.isDecodeData = "html" == zcRecValue.field.formulaDisplayType
        } else if (zcRecValue.field.type == ZCFieldType.RICH_TEXT ||
                zcRecValue.field.type == ZCFieldType.PHONE_NUMBER ||
                zcRecValue.field.type == ZCFieldType.EMAIL ||
                zcRecValue.field.type == ZCFieldType.URL ||
                zcRecValue.field.type == ZCFieldType.ADDRESS ||
                zcRecValue.field.type == ZCFieldType.NAME) {
            formatterInfo.isDecodeData = true
        } else if(zcRecValue.field.type == ZCFieldType.CURRENCY) {
            val currencyCode = zcRecValue.field.currencySymbol
            if (currencyCode != null && currencyCode.length > 0 && valueToDisplay != null && valueToDisplay!!.length > 0) {
                if (zcRecValue.field.isEncryptedField && valueToDisplay.contains(currencyCode)) {

                } else {
                    valueToDisplay = "$currencyCode $valueToDisplay"
                }
            }
        }

        // Both hooks run only for a non-null value. The view hook receives the string already
        // rewritten by the first hook.
        if (valueToDisplay != null) {
            valueToDisplay = getModifiedTextPropertyForField(valueToDisplay!!, zcRecValue, formatterInfo)

            setViewPropertiesForFieldView(view, valueToDisplay, zcRecValue, formatterInfo, fieldInfo)
        }

        // Runs even when the value is null; getFormattedText then returns an empty builder.
        return getFormattedText(view, valueToDisplay, zcRecord, zcRecValue, zcCell, formatterInfo, fieldInfo)
    }

    /**
     * Subclass hook that may rewrite the display string before any styling. Whatever it returns is
     * what gets trimmed, parsed and styled.
     */
    protected abstract fun getModifiedTextPropertyForField(valueToDisplay: String, zcRecValue: ZCRecordValue, formatterInfo: FormatterInfo) : String

    /**
     * Subclass hook for changing the target view from the rewritten string. It runs before the
     * spans are built and may set flags on formatterInfo, such as isLink or isEmailSpan, that
     * getFormattedText reads.
     */
    protected abstract fun setViewPropertiesForFieldView(view: View?, valueToDisplay: String, zcRecValue: ZCRecordValue, formatterInfo: FormatterInfo, fieldInfo: FieldSpecificInfo?)

    /**
     * Subclass hook that receives the fully styled builder. It is called only for non-empty
     * values, as the last step of getFormattedText.
     */
    protected abstract fun applyFormattedText(view: View?, builder: SpannableStringBuilder, zcRecord: ZCRecord, zcRecValue: ZCRecordValue, zcCell: ZCCell?, formatterInfo: FormatterInfo, fieldInfo: FieldSpecificInfo?)

}
