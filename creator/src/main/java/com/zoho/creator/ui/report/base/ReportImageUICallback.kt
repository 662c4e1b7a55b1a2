/*
 * Drives the on-screen state of one report image field while its download runs: a progress view is
 * shown on start and hidden on finish or cancel. On finish, the bitmap is handed to the memory
 * cache under its URL. The image view is only updated if it is still bound to this same download
 * task. A loaded bitmap is shown and made tappable for preview. A missing bitmap leads to one of
 * three fallbacks: a retry link for an offline-view report without network, a retry layout when
 * there is no network otherwise, or a file download link when the network is up. Views are read
 * through the holder's references, whose get() may return null. Every retry calls downloadImage
 * with this same callback, so the cycle can repeat.
 */
package com.zoho.creator.ui.report.base

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ImageDownloadUtil
import com.zoho.creator.ui.base.ImageDownloadUtil.FileDownloadDataHolderForReport
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.ZCToast
import com.zoho.creator.ui.report.base.ZCReportUIUtil.UIHolderObject
import com.zoho.creator.zml.android.ui.ZMLElementLayout
import com.zoho.creator.zml.android.util.CustomFrameLayout
import com.zoho.creator.zml.android.util.CustomLinearLayout

/**
 * size and isOfflineEntriesFlow are not used for drawing; they are passed back unchanged to
 * downloadImage whenever a retry starts a new download.
 */
internal class ReportImageUICallback(private val uiHolderObject: UIHolderObject
            , private val fileDownloadDataHolderForReport: FileDownloadDataHolderForReport, private val context: AppCompatActivity
            , private val recordValue: ZCRecordValue, private val isOfflineEntriesFlow: Boolean, private val containerFrag: ZCFragment?
            , private val size: String) : ImageDownloadUtil.UICallback {

    override fun onLoadingStarted()
    {
        val view = uiHolderObject.progressBarLayoutRef?.get()
        view?.visibility = View.VISIBLE
    }

    override fun onLoadingFinished(asyncTaskInterface: ImageDownloadUtil.AsyncTaskInterface, bitmap: Bitmap?)
    {
        val progressLayout = uiHolderObject.progressBarLayoutRef?.get()
        if (progressLayout != null) {
            progressLayout.visibility = GONE
        }
        if (fileDownloadDataHolderForReport.urlString != null)
        {
            // The cache call comes before the view check, so the result is handed to the cache
            // even when the view has moved on to another download.
            ZCReportUIUtil.addBitmapToMemoryCache(fileDownloadDataHolderForReport.urlString!!, bitmap)
        }

        val imageView = uiHolderObject.imageViewRef.get()

        // If the view's current worker task is not this one, the result is stale for this view and
        // is dropped, so it cannot overwrite a newer image.
        if (ZCViewUtil.getBitmapWorkerTask(imageView) != asyncTaskInterface)
        {
            return
        }
        if (imageView != null)
        {
            imageView.visibility = View.VISIBLE
            if (bitmap != null)
            {
                // An ImageView gets the bitmap directly, while a LinearLayout or ZMLElementLayout
                // gets it as a background. Any other view type is still made visible, but its
                // content is not changed.
                if (imageView is ImageView)
                    imageView.setImageBitmap(bitmap)
                else if (imageView is LinearLayout || imageView is ZMLElementLayout)
                {
                    @Suppress("DEPRECATION")
                    imageView.background = BitmapDrawable(context.resources, bitmap)
                }
                // Views carrying imgview_customlayout_tag get no preview listener. For untagged
                // views, a tap opens the preview at imgPosition, but only while the holding
                // fragment reference is still set.
                if (imageView.getTag(R.id.imgview_customlayout_tag) == null) {
                    imageView.setOnClickListener(View.OnClickListener {
                        if (uiHolderObject.viewHoldingFragment?.get() != null) {

                            ZCReportUIUtil.callSummaryPreviewActivity(context, isOfflineEntriesFlow,
                                    fileDownloadDataHolderForReport, fileDownloadDataHolderForReport.urlString,
                                    fileDownloadDataHolderForReport.imgPosition)
                        }
                    })
                }
            }
            else{
                // A null bitmap starts here. isShowingOfflineView must be non-null, since !!
                // throws otherwise.
                val isOfflinePublic = fileDownloadDataHolderForReport.zcReport.isShowingOfflineView!!
                if (isOfflinePublic && !ZCBaseUtil.isNetworkAvailable(context)) {
                    // With an empty value, no fallback is added, and the image view stays visible
                    // from the step above.
                    if (recordValue.value.isNotEmpty()) {
                        val parentLayout = imageView!!.parent as ViewGroup
                        val textView = TextView(context)
                        textView.textSize = 14F
                        textView.setLinkTextColor(context.resources.getColor(R.color.material_text_link_color))
                        // The anchor with '#' only gives the text link styling; the tap itself is
                        // handled by the click listener below.
                        textView.text = Html.fromHtml("<a href='#'>" + context.resources.getString(R.string.offline_report_files_download_message_image_not_found) + "</a>")
                        textView.setOnClickListener {
                            if (ZCBaseUtil.isNetworkAvailable(context)) {
                                parentLayout.removeView(textView)
                                // The link is removed before the retry so a second failure adds
                                // one fresh link instead of stacking them. Inside this lambda,
                                // this is the enclosing callback, so the new download reports back
                                // here.
                                ZCReportUIUtil.downloadImage(context, containerFrag, fileDownloadDataHolderForReport, uiHolderObject, size, isOfflineEntriesFlow, this)
                            } else {
                                ZCToast.makeText(context, context.resources.getString(R.string.commonerror_nonetwork), Toast.LENGTH_SHORT).show()
                            }
                        }
                        // The link is appended at the end of the parent, and the empty image view
                        // is hidden.
                        imageView!!.visibility = GONE
                        parentLayout.addView(textView)
                    }
                }else if (!ZCBaseUtil.isNetworkAvailable(context))
                {
                    if (recordValue.value.isNotEmpty())
                    {
                        val parentLayout = imageView!!.parent as ViewGroup
                        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                        val imageRetryLayout = inflater.inflate(
                                R.layout.networkerror_retry_customlayout, null)
                        // The retry layout takes the image view's layout params, so it fills the
                        // slot the image had.
                        imageRetryLayout.layoutParams = imageView.layoutParams
                        val isCustomFrameLayout = parentLayout is CustomFrameLayout
                        // Custom frame or linear parents keep the borrowed height and use 15sp
                        // text. Any other parent uses 17sp text and a fixed height of 84 times the
                        // density.
                        if (isCustomFrameLayout || parentLayout is CustomLinearLayout) {
                            val retryTv = imageRetryLayout.findViewById<ZCCustomTextView>(R.id.retryTextView)
                            retryTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                        } else {
                            val retryTv = imageRetryLayout.findViewById<ZCCustomTextView>(R.id.retryTextView)
                            retryTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                            // Density is scaled before converting to an int. For example, density
                            // 2.625 gives 2.625 * 84 = 220 px.
                            imageRetryLayout.setMinimumHeight((context.resources.displayMetrics.density * 84).toInt())
                            imageRetryLayout.layoutParams.height = (context.resources.displayMetrics.density * 84).toInt()
                        }
                        if (uiHolderObject.progressBarLayoutRef?.get() != null) {
                            // The spinner is hidden so that only the retry layout remains visible.
                            uiHolderObject.progressBarLayoutRef?.get()!!.visibility = GONE
                        }
                        // Without a holding fragment, no retry handler is attached; a static
                        // placeholder is shown, and the retry controls are hidden.
                        if (uiHolderObject.viewHoldingFragment?.get() != null) {
                            val imgRetryRel = imageRetryLayout.findViewById<View>(R.id.retryLayout)
                            val offlineFlow = isOfflineEntriesFlow
                            imgRetryRel.setOnClickListener {
                                if (ZCBaseUtil.isNetworkAvailable(context)) {
                                    // Once the network is back, the image view is restored and the
                                    // retry layout is removed before a new download starts with
                                    // this callback.
                                    imageView.visibility = View.VISIBLE
                                    parentLayout.removeView(imageRetryLayout)
                                    ZCReportUIUtil.downloadImage(context, containerFrag
                                            , fileDownloadDataHolderForReport, uiHolderObject, size, offlineFlow, this)
                                } else {
                                    // Still offline: the retry controls are swapped for a spinner
                                    // for 300 ms, then swapped back, and a no-network snackbar is
                                    // shown.
                                    imageRetryLayout.findViewById<View>(R.id.retryRelLayout).visibility = GONE
                                    imageRetryLayout.findViewById<View>(R.id.imgviewProgressBar).visibility = View.VISIBLE
                                    Handler().postDelayed({
                                        imageRetryLayout.findViewById<View>(R.id.retryRelLayout).visibility =
                                                View.VISIBLE
                                        imageRetryLayout.findViewById<View>(R.id.imgviewProgressBar).visibility = GONE
                                        Snackbar.make(imageRetryLayout,
                                                context.resources.getString(R.string.commonerror_nonetwork),
                                                Snackbar.LENGTH_SHORT).show()
                                    }, 300)
                                }
                            }
                        } else {
                            imageRetryLayout.findViewById<View>(R.id.placeHolderImage).visibility = View.VISIBLE
                            imageRetryLayout.findViewById<View>(R.id.retryRelLayout).visibility = GONE
                        }
                        imageView.visibility = GONE
                        if (parentLayout is CustomLinearLayout) {
                            // In a CustomLinearLayout, the retry layout is inserted at the image
                            // view's index, so it takes the image's place in the child order. In
                            // any other parent, it is appended at the end.
                            parentLayout.addView(imageRetryLayout, parentLayout.indexOfChild(imageView))
                        } else {
                            parentLayout.addView(imageRetryLayout)
                        }
                        // A rounded CustomFrameLayout (cornerRadius above 0) gives the retry area
                        // a rounded outline background.
                        if (isCustomFrameLayout && (parentLayout as CustomFrameLayout).cornerRadius > 0) {
                            imageRetryLayout.findViewById<View>(R.id.retryLayout).background = ContextCompat.getDrawable(
                                    context,
                                    R.drawable.media_field_retry_outline_stroke_rnd)
                        }
                    }
                } else {
                    // The network is up, yet there is no bitmap. Only a FILE_UPLOAD field with a
                    // non-empty value and a live field layout gets a download link; every other
                    // case adds nothing. field, value and displayValue must be non-null.
                    val fieldOfRecord = recordValue.field!!
                    val displayValOfImgField = recordValue.value!!
                    val reportForImage = fileDownloadDataHolderForReport.zcReport
                    var fieldParentLayout = uiHolderObject.fieldLayoutRef?.get()


                    if (displayValOfImgField.isNotEmpty() && fieldOfRecord.type == ZCFieldType.FILE_UPLOAD && fieldParentLayout != null) {
                        val fileNameTextView = TextView(context)
                        fileNameTextView.setTextColor(Color.rgb(204, 204, 204))
                        var displayStr = recordValue.displayValue!!
                        if (displayStr.contains("_")) {
                            // Only the text up to and including the first underscore is dropped.
                            // For example, "x_report.pdf" becomes "report.pdf", and "a_b_c.txt"
                            // becomes "b_c.txt".
                            displayStr = displayStr.substring(displayStr.indexOf("_") + 1)
                        }
                        var downloadUrl: String = recordValue.displayValue!!
                        // The link target is built from the full displayValue, not the trimmed
                        // label, together with the report's owner, app and component names and the
                        // field name.
                        downloadUrl = ZOHOCreator.getFileDownloadURL(downloadUrl, reportForImage.appOwner, reportForImage.appLinkName, reportForImage.componentName, false, fieldOfRecord.fieldName, null, null)
                        val fileLinkStr = "<a href='$downloadUrl'>$displayStr</a>"
                        // LinkMovementMethod makes the anchor tappable, so a tap follows
                        // downloadUrl.
                        fileNameTextView.movementMethod = LinkMovementMethod.getInstance()
                        fileNameTextView.setLinksClickable(true)
                        fileNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                        fileNameTextView.text = Html.fromHtml(fileLinkStr)
                        val textViewParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT)
                        // The 30-unit side margins are raw pixels and are not scaled by density.
                        textViewParams.setMargins(30, 0, 30, 0)
                        fileNameTextView.gravity = Gravity.CENTER_VERTICAL
                        fieldParentLayout.addView(fileNameTextView, textViewParams)
                    }
                }
            }
        }
    }

    override fun onCancelled()
    {
        val view = uiHolderObject.progressBarLayoutRef?.get()
        view?.visibility = GONE
    }
}
