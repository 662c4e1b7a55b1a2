/*
 * Builds and fills the row views of a table-style list report, with one child view per entry of
 * adapterColumns, which may be a ZCAction button or a ZCColumn cell. getContentView inflates a row
 * and adds the children in adapterColumns order. setFieldValuesInView later binds a ZCRecord into
 * the holder's viewsList by that same index. setAggregateDataListInView fills read-only summary
 * rows by finding their labelled TextViews through view tags. Binding therefore depends on the
 * tags and child structure set up at creation, so rows must come from getContentView before they
 * are bound. Glide request options and selection colours are kept as shared state and reused
 * across every row.
 */
package com.zoho.creator.ui.report.listreport

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.bumptech.glide.request.RequestOptions
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCColumn
import com.zoho.creator.framework.model.components.report.ZCColumnAggregateData
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil.dp2px
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.report.base.ARFieldViewHolder
import com.zoho.creator.ui.report.base.ZCReportUIUtil
import com.zoho.creator.ui.report.base.ZCViewUtil
import com.zoho.creator.ui.report.base.actions.ReportActionHandler

/**
 * Holds the activity, report, column list and action handler for the lifetime of the adapter, so
 * every row it builds or binds uses the same adapterColumns order.
 */
class TableViewListReportItemViewBuilderHelper(private val activity: ZCBaseActivity, private val fragment: ZCFragment?, private val zcReport: ZCReport, private val adapterColumns: List<Any>, private val actionHandler: ReportActionHandler) {

    /**
     * Never reassigned in the code here, so rows that are neither selected nor open in the record
     * summary always get this colour.
     */
    private var defaultBackgroundColor: Int = 0
    /**
     * Horizontal padding of 10dp converted to pixels once, then applied to the left and right of
     * every cell.
     */
    private val padding: Int
    private val display: Display
    /**
     * Created lazily by getImageFieldReqeuestOptions and reused for every photo load after the
     * first.
     */
    private var imageFieldReqeuestOptions: RequestOptions? = null
    private val bulkSelectionColor: Int
    private val summaryRecordSelectionColor: Int
    private var signatureFieldReqeuestOptions: RequestOptions? = null
    /**
     * Text size in sp shared by value, action and subform TextViews, so all cells share one size.
     */
    private val reportTextSize: Float = 16f

    init {
        padding = dp2px(10, activity)
        bulkSelectionColor = ContextCompat.getColor(activity, R.color.table_report_selected_record_defaultcolor)
        summaryRecordSelectionColor = ContextCompat.getColor(activity, R.color.table_report_selected_record_defaultcolor)
        // Used only by getContentView to widen rows narrower than the screen.
        this.display = activity.windowManager.defaultDisplay
    }

    /**
     * Inflates one row and appends a child for each adapter column, sized from widthList.
     * isReadOnly swaps column cells for aggregate summary blocks.
     */
    fun getContentView(parent: ViewGroup, isReadOnly: Boolean, widthList: List<Int>, minWidth: Int): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.record_item_table_report, parent, false)
        val contentLayout = view.findViewById<View>(R.id.parentlinLayout) as LinearLayout
        var i: Int = 0
        // i walks widthList in step with adapterColumns and advances even for entries that are
        // neither action nor column. widthList must therefore have at least as many entries as
        // adapterColumns, or the lookup throws.
        for (`object` in adapterColumns) {
            var internalView: View? = null
            if (`object` is ZCAction) {
                internalView = getButtonActionView(`object` as ZCAction)
            } else if (`object` is ZCColumn) {
                // A read-only row shows min, max, average and sum for each column instead of a
                // record value.
                internalView = if (isReadOnly) {
                    getAggregateSummaryView(`object` as ZCColumn)
                } else {
                    getZCColumnView(`object` as ZCColumn, contentLayout)
                }
            }
            internalView?.let {
                it.layoutParams = LinearLayout.LayoutParams(widthList[i], LinearLayout.LayoutParams.WRAP_CONTENT)
                it.minimumWidth = widthList[i]
                contentLayout.addView(it)
            }
            i++
        }

        // Example: minWidth 900 on a display 1080 wide gives the row a minimum width of 1080, so
        // it spans the screen. Rows already wider keep their own width.
        if (minWidth < display.width) {
            view.minimumWidth = display.width
        }

        // The tag is 2 for editable record rows and 4 for read-only summary rows. Any code that
        // reads the tag must use these same values.
        if (!isReadOnly) {
            view.tag = 2
        } else {
            view.tag = 4
        }

        return view
    }

    /**
     * Builds the plain value cell. The tag is how aggregate rows later locate each statistic's
     * TextView, while column cells have their tag replaced by the field name in getZCColumnView.
     */
    private fun getValueTextView(isNumeric: Boolean, tag: String): TextView {
        val valueTextView = TextView(activity)
        valueTextView.setTextColor(ContextCompat.getColor(activity, R.color.table_report_record_value_default_textcolor));
        valueTextView.textSize = reportTextSize;
        valueTextView.setLinkTextColor(ZCBaseUtilKt.getThemeTextColor(activity))
        valueTextView.tag = tag
        return valueTextView
    }

    /**
     * Same as the value cell but in the aggregate label colour. setAggregateDataText then colours
     * only the value part.
     */
    private fun getAggregateValueTextView(isNumeric: Boolean, tag: String): TextView {
        val textView = getValueTextView(isNumeric, tag)
        textView.setTextColor(ContextCompat.getColor(activity, R.color.table_report_aggregate_item_label_color));
        return textView
    }

    /**
     * The inner TextView is tagged with customActionId so setFieldValuesInView can find it and
     * toggle it. The wrapping layout carries the ZCAction itself as its tag and adds side padding.
     */
    private fun getButtonActionView(action: ZCAction): View {
        val textView = TextView(activity)
        textView.textSize = reportTextSize;
        textView.text = action.actionDisplayName
        textView.setTextColor(ZCViewUtil.getLinkColorWithDisabledState(activity))

        textView.setPadding(dp2px(15, activity), dp2px(8, activity), dp2px(15, activity), dp2px(8, activity))
        textView.background = ContextCompat.getDrawable(activity, R.drawable.bg_button_action_ripple_summary)
        textView.tag = action.customActionId
        val buttonLayout = LinearLayout(activity)
        buttonLayout.addView(textView)
        val padding = this.padding
        buttonLayout.setPadding(padding, 0, padding, 0)
        buttonLayout.tag = action
        return buttonLayout
    }

    /**
     * The layout tag is "zcAggregateData_" plus the field name. setAggregateDataListInView uses
     * that exact string to find this block, and the child tags min, max, average and sum to find
     * each line.
     */
    private fun getAggregateSummaryView(column: ZCColumn): View {
        // one value view each for min, max, average and sum
        val AggregatelinearLayout = LinearLayout(activity)
        AggregatelinearLayout.isBaselineAligned = false
        AggregatelinearLayout.orientation = LinearLayout.VERTICAL
        AggregatelinearLayout.addView(getAggregateValueTextView(true, "min"))
        AggregatelinearLayout.addView(getAggregateValueTextView(true, "max"))
        AggregatelinearLayout.addView(getAggregateValueTextView(true, "average"))
        AggregatelinearLayout.addView(getAggregateValueTextView(true, "sum"))
        AggregatelinearLayout.setPadding(padding, 0, padding, 0)
        AggregatelinearLayout.tag = "zcAggregateData_" + column.fieldName
        return AggregatelinearLayout
    }

    /**
     * Chooses the cell type by field type: a text cell for attachments, a layout holding a sized
     * ImageView for images, a wrapped inflated layout for AR fields, an empty vertical layout for
     * subforms, and a value TextView otherwise.
     */
    private fun getZCColumnView(column: ZCColumn, contentLayout: LinearLayout): View {

        var columnView: View
        if (ZCFieldType.AUDIO == column.type || ZCFieldType.VIDEO == column.type || ZCFieldType.FILE_UPLOAD == column.type) {
            columnView = TextView(activity)
            columnView.setTextColor(ContextCompat.getColor(activity, R.color.table_report_record_value_default_textcolor));
            columnView.textSize = reportTextSize;
        } else if (ZCFieldType.isImageField(column.type)) {
            val imageView = ImageView(activity)
            imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            imageView.adjustViewBounds = true
            val dimensionsInDP = dp2px(64, activity)
            val viewWidth = if (column.type == ZCFieldType.SIGNATURE)
                dp2px(80, activity)
            else
                dimensionsInDP
            val layoutParams = LinearLayout.LayoutParams(viewWidth, dimensionsInDP)
            imageView.layoutParams = layoutParams

            val imageLayout = LinearLayout(activity)
            imageLayout.isBaselineAligned = false
            imageLayout.addView(imageView)
            // Keeps image cells at least 104dp tall so a row with photos has a stable height
            // before images load.
            val minHeight = dp2px(104, activity)
            columnView = imageLayout
            if (ViewCompat.getMinimumHeight(columnView) < minHeight) {
                columnView.minimumHeight = minHeight
            }
        } else if (!column.isRelatedField && ZCFieldType.AR_FIELD == column.type) {

            // Inflated with contentLayout as parent only to obtain matching layout params. It is
            // attached later through the wrapper, not directly.
            columnView = LayoutInflater.from(activity).inflate(R.layout.detailview_ar_field_value_layout, contentLayout, false)

            // Drops the inflated side margins and keeps only 3dp above and below, so the AR block
            // lines up with neighbouring cells.
            if (columnView.getLayoutParams() is ViewGroup.MarginLayoutParams) {
                val layoutParams = columnView.layoutParams as ViewGroup.MarginLayoutParams
                val dp = dp2px(3f, activity)
                layoutParams.setMargins(0, dp, 0, dp)
                layoutParams.marginStart = 0
                layoutParams.marginEnd = 0
                columnView.setLayoutParams(layoutParams)
            }

            // The ARFieldViewHolder is stored as the tag of the inflated view. setValueForZCColumn
            // reads it back from the wrapper's first child.
            val arViewHolder = ARFieldViewHolder(columnView)
            arViewHolder.thumbnailImageView.clipToOutline = true
            // Hidden until a record value with an AR model is bound
            columnView.visibility = View.GONE
            columnView.tag = arViewHolder
            // Wrapping is needed because column.fieldName is written to the returned view's tag at
            // the end of this method. The outer wrapper takes that tag, and the inner view keeps
            // its holder.
            val imageLayout = LinearLayout(activity)
            imageLayout.isBaselineAligned = false
            imageLayout.addView(columnView)
            columnView = imageLayout
        }
        else if (ZCFieldType.SUB_FORM == column.type) {
            // Starts empty. Its single child, either a TextView or a WebView, is created on first
            // bind and reused afterwards.
            val imageLayout = LinearLayout(activity)
            imageLayout.isBaselineAligned = false
            imageLayout.orientation = LinearLayout.VERTICAL
            columnView = imageLayout
        } else {
            columnView = getValueTextView(ZCFieldType.isNumberField(column.type), "")
        }


        // Photo and signature cells get 5dp of vertical padding, and all other cells get none, so
        // images do not touch the row edges.
        if (ZCFieldType.isPhotoField(column.type) || column.type == ZCFieldType.SIGNATURE) {
            columnView.setPadding(padding, dp2px(5, activity), padding, dp2px(5, activity))
        } else {
            val padding = this.padding
            columnView.setPadding(padding, 0, padding, 0)
        }

        // Every column cell is tagged with its field name, so any cell can be found by field name
        // within the row.
        columnView.tag = column.fieldName
        return columnView
    }

    /**
     * For each column, it looks for an aggregate entry whose fieldDisplayName equals the column's
     * fieldName. It then writes each non-null statistic into the TextView with the matching tag. A
     * statistic that is null leaves its TextView unchanged.
     */
    fun setAggregateDataListInView(viewHolder: TableViewListReportAdapter.AggregateDataViewHolder, adapterColumns: List<Any>, zcColumnAggregateDataList: List<ZCColumnAggregateData>) {
        for (`object` in adapterColumns) {
            if (`object` is ZCColumn) {
                for (aggregateData in zcColumnAggregateDataList) {
                    val view = viewHolder.itemView as View
                    // The result is null when the row was not built read-only, and the condition
                    // below then skips the column.
                    val aggregateSummaryLayout = view.findViewWithTag<View>("zcAggregateData_" + `object`.fieldName) as? LinearLayout
                    if (aggregateData.fieldDisplayName == `object`.fieldName && aggregateSummaryLayout != null && aggregateSummaryLayout.childCount > 0) {

                        if (aggregateData.minValue != null) {
                            val minLabel = activity.resources.getString(R.string.recordlisting_aggrsummary_label_min)
                            val minValue = aggregateData.minValue
                            setAggregateDataText(minLabel, minValue, aggregateSummaryLayout.findViewWithTag("min") as TextView)
                        }

                        if (aggregateData.maxValue != null) {
                            val maxLabel = activity.resources.getString(R.string.recordlisting_aggrsummary_label_max)
                            val maxValue = aggregateData.maxValue
                            setAggregateDataText(maxLabel, maxValue, aggregateSummaryLayout.findViewWithTag("max") as TextView)
                        }

                        if (aggregateData.sum != null) {
                            val sumLabel = activity.resources.getString(R.string.recordlisting_aggrsummary_label_total)
                            val sumValue = aggregateData.sum
                            setAggregateDataText(sumLabel, sumValue, aggregateSummaryLayout.findViewWithTag("sum") as TextView)
                        }

                        if (aggregateData.average != null) {
                            val averageLabel = activity.resources.getString(R.string.recordlisting_aggrsummary_label_average)
                            val averageValue = aggregateData.average
                            setAggregateDataText(averageLabel, averageValue, aggregateSummaryLayout.findViewWithTag("average") as TextView)
                        }
                        // Only the first matching aggregate entry is applied per column.
                        break
                    }
                }
            }
        }
    }

    /**
     * A null value blanks the line. Otherwise the text becomes "label : value", e.g. "Min : 12",
     * with a colour span covering only "12".
     */
    private fun setAggregateDataText(label: String, value: String?, textView: TextView) {
        if (value == null) {
            textView.text = ""
            return
        }

        //summary text style
        val aggregateSummaryText = label + " : "


        val builder = SpannableStringBuilder()
        builder.append(aggregateSummaryText)

        val valueAggregateText = SpannableString(value)
        // Dark theme uses a fixed aggregate value colour, and otherwise the theme text colour is
        // used.
        val color = if (ZCTheme.isDarkThemeApplied())
            ContextCompat.getColor(activity, R.color.table_report_aggregate_item_value_color)
        else
            ZCBaseUtilKt.getThemeTextColor(activity)
        val foregroundSpan = ForegroundColorSpan(color)
        // The span runs from 0 to value.length on the value's own SpannableString. After
        // appending, it therefore covers exactly the value and not the label.
        valueAggregateText.setSpan(foregroundSpan, 0, value.length, 0)
        builder.append(valueAggregateText)

        textView.text = builder
    }

    /**
     * Binds one record into a row built by getContentView. viewsList must line up index for index
     * with adapterColumns, because views are fetched by the same counter.
     */
    fun setFieldValuesInView(holder: TableViewListReportAdapter.ItemViewHolder, zcRecord: ZCRecord, isReadOnly: Boolean) {
        holder.tableCheckBox.isChecked = zcRecord.isSelected
        // Child 0 of the switcher is shown only when the report offers quick-view record menu
        // actions and the row is editable, and child 1 is shown otherwise. It is reassigned only
        // when it differs from the current child.
        if (zcReport.isRecordMenuActionsForQuickViewAvailable && !isReadOnly) {
            if (holder.checkBoxContainer.displayedChild != 0) {
                holder.checkBoxContainer.displayedChild = 0
            }
        } else {
            if (holder.checkBoxContainer.displayedChild != 1) {
                holder.checkBoxContainer.displayedChild = 1
            }
        }
        updateItemBackgroundForRecord(zcRecord, holder)

        val viewsList = holder.viewsList
        var i: Int = 0
        for (`object` in adapterColumns) {
            val view = viewsList[i] as View
            if (`object` is ZCAction) {
                val action = `object` as ZCAction
                // The cast is non-null, so a row whose action view was not built with this
                // customActionId tag throws here.
                val actionView = view.findViewWithTag<View>(action.customActionId) as View
                // Enabled and clickable are reset first because recycled rows may carry the state
                // set for a previous record.
                actionView.isEnabled = true
                actionView.isClickable = true
                // Actions the handler allows for this record get a click listener in editable
                // rows. In read-only rows they stay enabled but are not clickable.
                if (actionHandler.canExecuteActionForRecord(action, zcRecord)) {
                    view.alpha = 1.0f

                    if (isReadOnly) {
                        // In the record summary the action button is not clickable
                        actionView.isClickable = false
                    } else {
                        actionView.setOnClickListener { v ->
                            actionHandler.executeAction(`object` as ZCAction, zcRecord)
                        }
                    }
                } else {
                    // Disabled actions keep full alpha, so only the enabled state signals that
                    // they are unavailable.
                    view.alpha = 1.0f

                    if (isReadOnly) {
                        // In the record summary the action button is not clickable
                        actionView.isEnabled = false
                        actionView.isClickable = false
                    } else {
                        // Clearing the listener stops a recycled row from running a previous
                        // record's action.
                        actionView.isEnabled = false
                        actionView.setOnClickListener(null)
                    }
                }
            } else if (`object` is ZCColumn) {
                setValueForZCColumn(view, zcRecord, `object` as ZCColumn)
            }
            i++
        }
    }

    /**
     * Finds the record value for the column and renders it according to the value's field type
     * into the cell built by getZCColumnView. If no value is found it returns early, and the cell
     * keeps whatever it showed before.
     */
    private fun setValueForZCColumn(view: View, record: ZCRecord, column: ZCColumn) {
        val values = record.values
        // recordValueMap must be non-null, because the !! throws otherwise.
        val recordValueHashMap = record.recordValueMap!!
        var value: ZCRecordValue?

        value = recordValueHashMap[column.fieldName]
        // The map is checked first. The list of values is scanned by field name only when the map
        // has no entry.
        if (value == null) {
            for (recordValue in values) {
                if (recordValue.field.fieldName == column.fieldName) {
                    value = recordValue
                    break
                }
            }
        }

        if (value == null) {
            return
        }
        if (ZCFieldType.AUDIO == value.field.type || ZCFieldType.VIDEO == value.field.type || ZCFieldType.FILE_UPLOAD == value.field.type) {
            // Keeps the text after the last "/" and then after the first "_". Example:
            // "files/9/123_report.pdf" becomes "123_report.pdf", then "report.pdf". A name with no
            // "_" is kept whole, since indexOf returns -1 and -1 + 1 = 0.
            val displayName = value.displayValue!!.substring(value.displayValue!!.lastIndexOf("/") + 1)
            val attachmentName = displayName.substring(displayName.indexOf("_") + 1)
            if (view is TextView) {
                view.text = attachmentName
            }
        } else if (ZCFieldType.isImageField(value.field.type)) {
            // Splits multiple photos on ", " and drops empty pieces. For example, "a.jpg, , b.jpg"
            // yields two photos.
            val splitPhotos = value.value.split(", ".toRegex()).toTypedArray()
            val photos = splitPhotos.filter { !it.isNullOrEmpty() }.toTypedArray()
            val verticalImageLayout = view as LinearLayout
            verticalImageLayout.orientation = LinearLayout.VERTICAL
            // Clears the previous images, including the placeholder added in getZCColumnView, so a
            // recycled cell shows only this record's photos.
            verticalImageLayout.removeAllViews()
            for (i in photos.indices) {
                val photo = photos[i]
                // Photos whose URL comes back null are skipped without adding a view.
                val photoAndSignatureFieldURL = ZCViewUtil.getPhotoAndSignatureFieldURL(photo, record, value, zcReport.appOwner, zcReport.appLinkName, zcReport.componentLinkName)
                if (photoAndSignatureFieldURL != null) {
                    val profileImageView = ImageView(activity)
                    profileImageView.adjustViewBounds = true
                    val dimensionsInDP = dp2px(64, activity)
                    val imageViewWidth = if (value.field.type == ZCFieldType.SIGNATURE)
                        dp2px(80, activity)
                    else
                        dimensionsInDP
                    val layoutParams = LinearLayout.LayoutParams(imageViewWidth, dimensionsInDP)
                    // i counts filtered photos, including skipped ones, so every photo after the
                    // first one in the list gets a 10dp top gap.
                    if (i > 0) {
                        layoutParams.setMargins(0, dp2px(10, activity), 0, 0)
                    }
                    profileImageView.layoutParams = layoutParams
                    verticalImageLayout.addView(profileImageView)
                    profileImageView.setBackgroundColor(ContextCompat.getColor(activity, R.color.table_report_signature_bgcolor))
                    val requestOptions: RequestOptions
                    // Signatures load into 80x64dp with centerInside, and photos into 64x64dp with
                    // centerCrop, matching the ImageView sizes above.
                    if (value.field.type == ZCFieldType.SIGNATURE) {
                        requestOptions = getSignatureFieldReqeuestOptions()
                    } else {
                        requestOptions = getImageFieldReqeuestOptions()
                    }

                    ZCBaseUtilKt.getGlideRequestManager(activity)
                            .load(ZCBaseUtilKt.getGlideUrl(photoAndSignatureFieldURL))
                            .apply(requestOptions)
                            .into(profileImageView)
                }
            }

        } else if (!column.isRelatedField && ZCFieldType.AR_FIELD == value.field.type) {
            // Child 0 is the inflated AR layout, whose tag holds the ARFieldViewHolder set in
            // getZCColumnView.
            val parentLayout = view as ViewGroup
            val arContainerView = parentLayout.getChildAt(0)
            val nameView = arContainerView.tag as ARFieldViewHolder

            // Only the first AR model is shown, and a null or empty list is treated as no model.
            val arModel = if (value.arModels.isNullOrEmpty()) null else value.arModels!![0]
            
            if (arModel != null) {
                nameView.nameTextView.setText(arModel.name)

                // Show/hide annotated icon based on annotated flag
                if (arModel.hasAnnotations()) {
                    nameView.annotatedIconView.visibility = android.view.View.VISIBLE
                } else {
                    nameView.annotatedIconView.visibility = android.view.View.GONE
                }

                ZCReportUIUtil.loadARModelThumbnailImage(activity, zcReport, record.recordId, value.field, arModel, nameView.thumbnailImageView, false)

                arContainerView.visibility = android.view.View.VISIBLE
            } else {
                // Hides the block and clears the thumbnail, so a recycled cell does not show the
                // previous record's model.
                arContainerView.visibility = android.view.View.GONE
                nameView.thumbnailImageView.setImageDrawable(null)
            }

        } else if (ZCFieldType.SUB_FORM == value.field.type) {
            // Builds one string from all subform entries. It is rendered as formatted text, or in
            // a WebView when any entry contains "<img".
            if(view is LinearLayout) {
                val subformData: StringBuilder = StringBuilder()
                val recordValuesMap = value.subformEntriesKeyValueList
                val containsTableImages = recordValuesMap.values.any { value -> value.contains("<img") }
                var count: Int = 0
                for (eachEntry in recordValuesMap) {
                    val encryptedFileId = eachEntry.value

                    subformData.append(ZCViewUtil.getFileUploadUrlForSubformImageValue(encryptedFileId,
                        zcReport, record, 64, containsTableImages, null))
                    // Separators go only between entries. For example, three entries give two
                    // "<br></br>" breaks.
                    count++
                    if (count < recordValuesMap.size) {
                        subformData.append("<br></br>")
                    }
                }
                var renderedvalueText: String = subformData.toString()
                if (containsTableImages) {
                    renderedvalueText = getHtmlRenderValueForSubformData(renderedvalueText)
                }

                // Reuses the existing child where possible. A TextView is removed when images are
                // now present, so a WebView is created below in its place.
                var child = view.getChildAt(0)
                if (containsTableImages && child is TextView) {
                    view.removeView(child)
                    child = null
                }
                if (child != null) {
                    if (!containsTableImages && child is TextView) {
                        var viewInnerValue: CharSequence = ZCViewUtil.getFormattedText(
                            zcReport, child, renderedvalueText, value, null,
                            activity, false, 0, true, false
                        )

                        child.setText(viewInnerValue)
                    } else if (child is WebView) {
                        child.loadDataWithBaseURL("", renderedvalueText, "text/html", "UTF-8", "")
                    }
                } else {
                    // An empty result adds no child, leaving the layout empty.
                    if (renderedvalueText.isNotEmpty()) {
                            if (!containsTableImages) {
                                val subformTextView = TextView(activity)
                                subformTextView.textSize = reportTextSize
                                subformTextView.setTextColor(
                                    ContextCompat.getColor(
                                        activity,
                                        R.color.table_report_record_value_default_textcolor
                                    )
                                );
                                view.addView(subformTextView)
                                var viewInnerValue: CharSequence = ZCViewUtil.getFormattedText(
                                    zcReport, child, renderedvalueText, value, null,
                                    activity, false, 0, true, false
                                )
                                subformTextView.setText(viewInnerValue)
                            } else if (containsTableImages) {
                                // The WebView is non-focusable and has no scrollbars, and its
                                // client comes from the app. It is loaded before being added to
                                // the cell.
                                val wv = WebView(activity)
                                wv.isFocusable = false
                                wv.webViewClient = ZCBaseUtilKt.getCustomWebViewClientToInterceptRequest(zcReport.zcApp, true)
                                wv.isVerticalScrollBarEnabled = false;
                                wv.isHorizontalScrollBarEnabled = false;
                                wv.loadDataWithBaseURL("", renderedvalueText, "text/html", "UTF-8", "")
                                view.addView(wv)
                            }
                    }
                }
            }
        } else {
            // Every other field type is formatted by ZCViewUtil.setTextProperty, which also
            // receives the action handler.
            if (view is TextView) {
                val formattedText = ZCViewUtil.setTextProperty(
                    zcReport, record, value, null, activity, view,
                    false, false, actionHandler)
                view.text = formattedText
            }
        }
    }

    /**
     * Wraps the subform HTML in a page whose body text and background colours come from the table
     * report colour resources, with zero margin and padding, so it blends with the cell.
     */
    private fun getHtmlRenderValueForSubformData(renderedvalueText: String): String {
        val subformBgColor = ContextCompat.getColor(activity, R.color.table_report_content_background_color)
        val bgColor = ZCBaseUtilKt.getCSSColorString(subformBgColor)
        val valueColor = ContextCompat.getColor(activity, R.color.table_report_record_value_default_textcolor)
        val textColor = ZCBaseUtilKt.getCSSColorString(valueColor)

        return "<!DOCTYPE html>\n" +
            "<html><head>\n" +
            "      <style>\n" +
            "         body {\n" +
            "         font-family: 'normal';\n" +
            "         color:" + textColor + ";\n" +
            "         background-color:" + bgColor + ";\n" +
            "         margin:0px;\n" +
            "         padding:0px;\n" +
            "         }\n" +
            "      </style>\n" +
            "   </head>\n" +
            "   <body>" + renderedvalueText + "</body>\n" +
            "</html>";
    }

    /**
     * Priority: selected records get the bulk selection colour first, then the record open in the
     * summary, then the default colour.
     */
    internal fun updateItemBackgroundForRecord(zcRecord: ZCRecord, holder: TableViewListReportAdapter.ItemViewHolder) {
        if (zcRecord.isSelected) {
            holder.itemView.setBackgroundColor(bulkSelectionColor)
        } else if (zcRecord.isOpenedInRecordSummary) {
            holder.itemView.setBackgroundColor(summaryRecordSelectionColor)
        } else {
            holder.itemView.setBackgroundColor(defaultBackgroundColor)
        }
    }

    /**
     * Built on first use and cached, so every signature load shares one 80x64dp centerInside
     * options object.
     */
    private fun getSignatureFieldReqeuestOptions(): RequestOptions {
        if (signatureFieldReqeuestOptions == null) {
            signatureFieldReqeuestOptions = RequestOptions().override(dp2px(80, activity), dp2px(64, activity))
                .centerInside()
        }

        return signatureFieldReqeuestOptions!!
    }

    /**
     * Built on first use and cached as a 64x64dp centerCrop options object for all photo loads.
     */
    private fun getImageFieldReqeuestOptions(): RequestOptions {

        if (imageFieldReqeuestOptions == null) {
            imageFieldReqeuestOptions = RequestOptions().override(dp2px(64, activity),
                dp2px(64, activity))

                .centerCrop()
        }

        return imageFieldReqeuestOptions!!
    }

    companion object {
    }
}
