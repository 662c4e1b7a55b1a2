/*
 * Provides the report screens' shared UI helpers: popup and dialog menus for navigation and record
 * actions, image loading into report cells, handling of action results, printing, a process-wide
 * bitmap cache and the page-by-page download of a report into an offline table. Image loading runs
 * from loadBitmap or downloadImage into ImageDownloadUtil, which hands results to a UICallback.
 * The callback puts the bitmap on the weakly held view and wires a click that opens the summary
 * preview. handleActionResponse gathers alert, info and cancel tasks into a queue, and one
 * listener shows them in turn before it opens any URLs and reports success. The only state kept
 * across calls is the bitmap LruCache, sized from the heap when the object is first used.
 */
package com.zoho.creator.ui.report.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.AsyncTask
import android.print.PrintAttributes
import android.print.PrintManager
import android.util.Log
import android.util.LruCache
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ar.ARModel
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordAction
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.model.workflow.ActionCancelTask
import com.zoho.creator.framework.model.workflow.AlertTask
import com.zoho.creator.framework.model.workflow.InfoTask
import com.zoho.creator.framework.model.workflow.OpenURLTask
import com.zoho.creator.framework.model.workflow.SuccessMessageTask
import com.zoho.creator.framework.model.workflow.Task
import com.zoho.creator.framework.utils.ZCOfflineUtil
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.framework.utils.ZOHOCreatorReportUtil
import com.zoho.creator.ui.base.AppPermissionsUtil
import com.zoho.creator.ui.base.CustomLinearLayout
import com.zoho.creator.ui.base.ImageDownloadUtil
import com.zoho.creator.ui.base.ImageDownloadUtil.FileDownloadDataHolderForReport
import com.zoho.creator.ui.base.OfflineHelper
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.ar.model.ARViewerConfig
import com.zoho.creator.ui.base.ar.model.ARViewerType
import com.zoho.creator.ui.base.interfaces.FormModuleUIHelper
import com.zoho.creator.ui.base.print.AndroidViewPrintAdapter
import com.zoho.creator.ui.base.print.PrintAdapterCallback
import com.zoho.creator.ui.report.base.actions.ReportActionHandler
import com.zoho.creator.ui.report.base.detailview.DetailViewFragment
import com.zoho.creator.ui.report.base.model.ReportUIAction
import com.zoho.creator.ui.report.base.model.uiactions.OpenSummaryPreviewInfo
import com.zoho.creator.ui.report.base.viewmodels.ReportBaseViewModel
import com.zoho.creator.zml.android.ui.ZMLElementLayout

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Apart from cacheSize and mMemoryCache the object keeps no fields, so every helper works only on
 * the activity, fragment, report and views passed to it.
 */
@Suppress("UNCHECKED_CAST")
object ZCReportUIUtil {

    /**
     * A single-method interface so callers can pass a lambda. It receives the tapped ZCAction, and
     * the popup dismisses itself right after the call.
     */
    fun interface NavigationActionsPopupCallback {
        fun onActionClick(zcAction: ZCAction)
    }

    /**
     * Shows the navigation actions from startIndex onward; a startIndex of zero or less shows the
     * whole list. With five actions and startIndex 2, subList(2, 5) gives actions 2, 3 and 4,
     * because the end index is exclusive.
     */
    fun showPopupNavigationMenu(
        mActivity: ZCBaseActivity,
        fragmentView: View,
        zcReport: ZCReport,
        startIndex: Int,
        navigationMenuAction: ZCRecordAction,
        anchorView: View,
        navigationActionsPopupCallback: NavigationActionsPopupCallback
    ) {
        showPopupNavigationMenu(
            mActivity,
            fragmentView,
            zcReport,
            if (startIndex > 0) navigationMenuAction.actions.subList(startIndex, navigationMenuAction.actions.size) else navigationMenuAction.actions,
            anchorView,
            navigationActionsPopupCallback
        )
    }

    /**
     * Builds a fixed two-entry menu, export all records and export selected records, with labels
     * resolved through ZCViewUtil.getMessage against the report. It shows that menu through the
     * list-based showPopupNavigationMenu, so positioning and click handling are the same as for
     * navigation menus.
     */
    fun showExportPopupNavigationMenu(
        mActivity: ZCBaseActivity,
        fragmentView: View,
        zcReport: ZCReport,
        anchorView: View,
        navigationActionsPopupCallback: NavigationActionsPopupCallback
    ) {
        val actionList = arrayListOf<ZCAction>()
        actionList.add(
            ZCAction(
                ZCActionType.EXPORT_WHOLE_REPORT,
                ZCViewUtil.getMessage(
                    mActivity,
                    zcReport,
                    R.string.recordlisting_action_export_label_exportallrecords
                ),
                "78900000000107"
            )
        )
        actionList.add(
            ZCAction(
                ZCActionType.EXPORT_SELECTED_RECORD,
                ZCViewUtil.getMessage(
                    mActivity,
                    zcReport,
                    R.string.recordlisting_action_export_label_exportselectedrecords
                ),
                "78900000000108"
            )
        )
        showPopupNavigationMenu(
            mActivity,
            fragmentView,
            zcReport,
            actionList,
            anchorView,
            navigationActionsPopupCallback
        )
    }

    /**
     * Renders zcActions as a list in a PopupWindow placed by screen coordinates near anchorView.
     * The width is a fraction of the screen's shorter edge: 0.4 on tablets and 0.5 otherwise. A
     * portrait phone 1080 px wide therefore gets a 540 px popup.
     */
    fun showPopupNavigationMenu(
        mActivity: ZCBaseActivity,
        fragmentView: View,
        zcReport: ZCReport,
        zcActions: List<ZCAction>,
        anchorView: View,
        navigationActionsPopupCallback: NavigationActionsPopupCallback
    ) {
        val scaleValue: Float
        if (ZOHOCreator.isTablet(mActivity)) {
            scaleValue = 0.4f
        } else {
            scaleValue = 0.5f
        }
        val popupWindow = PopupWindow(mActivity)
        val layoutInflater = mActivity.layoutInflater
        val customLayout =
            layoutInflater.inflate(R.layout.action_more_popup, null) as CustomLinearLayout

        // Caps the popup at the fragment's measured height minus 4dp so the list scrolls instead
        // of running past the fragment. fragmentView must already be measured, because an
        // unmeasured view reports a height of 0.
        customLayout.setMaxHeight(fragmentView.measuredHeight - ZCBaseUtil.dp2px(4, mActivity))
        val popupList = customLayout.findViewById<ListView>(R.id.action_more_popup_window)

        val titleViewPopup =
            customLayout.findViewById<ZCCustomTextView>(R.id.action_more_titleView)

        // The title row is hidden because this popup shows only the action list.
        titleViewPopup.visibility = View.GONE

        val items = arrayListOf<String>()

        // items is built in the same order as zcActions, so a row position in the adapter is also
        // the index of its action.
        for (action in zcActions) {
            items.add(action.actionDisplayName)
        }

        val adapter =
            ZCViewUtil.ActionsListViewAdapter(mActivity, items, true, zcReport, zcActions)

        popupList.divider = null
        popupList.adapter = adapter
        // The click position indexes zcActions directly, which relies on the parallel order built
        // above. The popup is dismissed after the callback has run.
        popupList.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                navigationActionsPopupCallback.onActionClick(zcActions.get(position))
                popupWindow.dismiss()
            }
        // Picks the display edge that is shorter in each orientation: the height in landscape and
        // the width in portrait. This keeps the popup about the same size when the device rotates.
        if (mActivity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            popupWindow.width =
                (mActivity.windowManager.defaultDisplay.height * scaleValue).toInt()
        } else {
            popupWindow.width =
                (mActivity.windowManager.defaultDisplay.width * scaleValue).toInt()
        }
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Being focusable and outside-touchable, together with the background drawable set below,
        // lets a tap outside the popup or the back key dismiss it.
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.contentView = customLayout

        if (ZCBaseUtil.isRTL(mActivity)) {
            popupWindow.animationStyle = R.style.popup_overflow_animation_rtl
        } else {
            popupWindow.animationStyle = R.style.popup_overflow_animation
        }
        popupWindow.setBackgroundDrawable(
            ContextCompat.getDrawable(
                mActivity, R.drawable.action_menu_popup_default_bg
            )
        )
        popupWindow.elevation = ZCBaseUtil.dp2pxFloat(7, mActivity)
        // In RTL the popup's left edge sits at the anchor's top-left corner. In LTR its right edge
        // lines up with the anchor's right edge less a 4dp offset, and it moves 4dp down. For
        // example, an anchor at x=900 and 100 px wide, a 540 px popup and a 12 px offset give x =
        // 900 - 540 + 100 - 12 = 448.
        val offset = ZCBaseUtil.dp2px(4, mActivity)
        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)
        if (ZCBaseUtil.isRTL(mActivity)) {
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1])
        } else {
            popupWindow.showAtLocation(
                anchorView,
                Gravity.NO_GRAVITY,
                location[0] - popupWindow.width + anchorView.measuredWidth - offset,
                location[1] + offset
            )
        }
    }

    /**
     * Shows an AlertDialog listing menuAction.actions from startIndex onward and runs the chosen
     * action against record through reportActionHandler. It returns the dialog, which is already
     * showing, so the caller can keep it and dismiss it later.
     */
    fun setMoreActionsDialog(
        activity: Activity,
        zcReport: ZCReport,
        reportActionHandler: ReportActionHandler,
        menuAction: ZCRecordAction,
        record: ZCRecord,
        startIndex: Int,
    ): Dialog {
        val actions = menuAction.actions
        val actionList = arrayListOf<ZCAction>()
        val builder = AlertDialog.Builder(activity)

        // Sized to the actions that remain. Row i - startIndex holds action i, so with startIndex
        // 3 and seven actions the dialog has four rows for actions 3 to 6.
        val items = arrayOfNulls<String>(actions.size - startIndex)

        for (i in startIndex until actions.size) {
            var actionName = actions[i].actionDisplayName
            // PRINT actions use the local print label instead of their own display name. Every
            // other action keeps actionDisplayName.
            if (actions[i].type == ZCActionType.PRINT) {
                actionName = activity.resources.getString(R.string.ui_label_print)
            }
            actionList.add(actions[i])
            items[i - startIndex] = actionName
        }
        val adapter = ZCViewUtil.ActionsListViewAdapter(
            activity,
            items.toList(),
            true,
            zcReport,
            actionList
        )
        builder.setAdapter(adapter) { dialogInterface, which ->
            val zcAction = actions[which + startIndex]
            reportActionHandler.executeAction(zcAction, record)
            dialogInterface.dismiss()
        }
        val dialog = builder.create()
        dialog.show()

        // Runs after show() so the dialog's views exist when their text is styled.
        ZCBaseUtil.customizeTextInAlertDialog(dialog, activity)

        return dialog
    }

    /**
     * Bundles the views one image download needs. Each is held through a WeakReference in
     * UIHolderObject, so a download still running does not keep the views or the fragment alive.
     */
    fun constructImageUIHolderObject(
        fragment: ZCFragment?,
        imageView: View?,
        progressBarLayout: View?,
        fieldLayout: LinearLayout?
    ): UIHolderObject {
        val uiHolderObject = UIHolderObject(imageView)
        uiHolderObject.setProgressBarLayout(progressBarLayout)
        uiHolderObject.setFieldLayout(fieldLayout)
        uiHolderObject.setViewHoldingFragment(fragment)
        return uiHolderObject
    }

    /**
     * Starts a new download for the holder's URL only when ZCViewUtil.cancelPotentialWork returns
     * true for that URL and the image view; otherwise it does nothing. The supplied callback is
     * passed on unchanged, which lets ReportUICallback.retryImageDownload reuse itself. The new
     * task is linked to the view through the placeholder set by setImageHolderForImageView.
     */
    internal fun downloadImage(
        currentActivity: AppCompatActivity,
        fragment: ZCFragment?,
        downloadDataHolder: FileDownloadDataHolderForReport,
        uiHolderObject: UIHolderObject,
        imageSize: String?,
        isOfflineFlow: Boolean,
        callback: ImageDownloadUtil.UICallback,
    ) {
        val imageUrl = downloadDataHolder.urlString
        if (ZCViewUtil.cancelPotentialWork(
                imageUrl,
                uiHolderObject.imageViewRef.get()
            )
        ) {
            val mcImageDownloaderAsyncTask =
                ImageDownloadUtil.downloadImageUsingAsyncTask(
                    currentActivity,
                    downloadDataHolder,
                    imageSize,
                    isOfflineFlow,
                    callback
                )
            setImageHolderForImageView(
                currentActivity,
                uiHolderObject.imageViewRef.get(),
                mcImageDownloaderAsyncTask
            )
        }
    }

    /**
     * Decodes the placeholder image and wraps it, together with the task, in
     * ZCViewUtil.AsyncDrawable, so the view shows the placeholder while carrying a reference to
     * its download. An ImageView takes it as its drawable, while LinearLayout and ZMLElementLayout
     * take it as their background. Any other view type, or null, is left unchanged.
     */
    private fun setImageHolderForImageView(
        context: Context,
        imageView: View?,
        task: ImageDownloadUtil.AsyncTaskInterface
    ) {
        val placeHolderDrawableBitmap = BitmapFactory.decodeResource(
            context.resources,
            R.drawable.imagedrawable
        )
        val asyncDrawable = ZCViewUtil.AsyncDrawable(
            context.resources,
            placeHolderDrawableBitmap,
            task
        )
        if (imageView is ImageView) {
            imageView.setImageDrawable(asyncDrawable)
        } else if (imageView is LinearLayout || imageView is ZMLElementLayout) {
            // The is-checks only pass for a non-null view, so the !! here cannot fail.
            imageView!!.background = asyncDrawable
        }

    }

    /**
     * Follows the same steps as downloadImage but builds the data holder, the UI holder and the
     * callback itself. It returns the started task, or null when cancelPotentialWork returns false
     * and nothing is started.
     */
    fun loadBitmap(
        currentActivity: AppCompatActivity, fragment: ZCFragment?,
        imageUrl: String?, imageView: View,
        recordID: String, recValue: ZCRecordValue, progressBarLayout: View?,
        fieldLayout: LinearLayout?, holderObject: ZCBaseUtil.MCImageDownloaderTaskHolder?,
        posTobePicked: Int
    ): AsyncTask<*, *, *>? {

        if (ZCViewUtil.cancelPotentialWork(imageUrl, imageView)) {
            // Only a DetailViewFragment supplies an offline flag. Any other fragment, or null,
            // downloads with isOfflineFlow false.
            var isOfflineFlow = false
            if (fragment is DetailViewFragment) {
                isOfflineFlow = fragment.isOfflineFlow
            }
            val downloadDataHolder = ImageDownloadUtil.constructFileMappingHolder(
                recordID,
                recValue,
                null,
                holderObject,
                imageUrl,
                posTobePicked
            )

            val uiHolderObject = ZCReportUIUtil.constructImageUIHolderObject(
                fragment,
                imageView,
                progressBarLayout,
                fieldLayout
            )
            // Detail views request the size "1310" and everything else "710". The same string goes
            // to the first download and to the callback, so a retry asks for the same size.
            val imageSize: String
            if (fragment is DetailViewFragment) {
                imageSize = "1310"
            } else {
                imageSize = "710"
            }

            // The callback receives the same holder, flow and size that started this task, so its
            // retry repeats exactly the same request.
            val mcImageDownloaderAsyncTask =
                ImageDownloadUtil.downloadImageUsingAsyncTask(
                    currentActivity, downloadDataHolder,
                    imageSize, isOfflineFlow,
                    ZCReportUIUtil.getUICallback(
                        currentActivity,
                        fragment,
                        downloadDataHolder,
                        uiHolderObject,
                        isOfflineFlow,
                        imageSize
                    )
                )
            setImageHolderForImageView(
                currentActivity,
                uiHolderObject.imageViewRef.get(),
                mcImageDownloaderAsyncTask
            )

            return mcImageDownloaderAsyncTask
        } else {
            return null
        }
    }

    /**
     * Sends download events back to the views kept weakly in uiHolderObject, and also carries
     * everything downloadImage needs to start the request again.
     */
    private class ReportUICallback(
        private val uiHolderObject: UIHolderObject,
        private val downloadDataHolder: FileDownloadDataHolderForReport,
        private val context: AppCompatActivity, private val recordValue: ZCRecordValue,
        private val isOfflineFlow: Boolean, private val fragment: ZCFragment?,
        private val imageSize: String
    ) : ImageDownloadUtil.UICallback {
        override fun removeProgressBar() {
            // The safe-call chain makes this a no-op when no progress layout was set or it has
            // already been collected.
            uiHolderObject.progressBarLayoutRef?.get()?.visibility = View.GONE
        }

        override fun setImageToBitmap(
            bitmap: Bitmap,
            singleMediaValueField: String, posTobePicked: Int
        ) {
            // Returns quietly once the image view has been collected. Past this point recordValue
            // must be a ZCRecordValueHeader and fragment a ReportDelegate with a non-null
            // actionHandler; otherwise the cast or !! throws.
            val imageView = uiHolderObject.imageViewRef.get() ?: return
            val headerRecordValue = recordValue as ZCRecordValueHeader
            ZCReportUIUtil.setImageToBitmap(
                context,
                imageView,
                bitmap,
                headerRecordValue.record,
                recordValue,
                singleMediaValueField,
                posTobePicked,
                (fragment as ReportDelegate?)!!.actionHandler!!
            )
        }

        override fun callSummaryPreviewActivity(
            imageUrl: String?,
            posTobePicked: Int
        ) {
            ZCReportUIUtil.callSummaryPreviewActivity(
                context,
                isOfflineFlow,
                downloadDataHolder,
                imageUrl,
                posTobePicked
            )
        }

        /**
         * Calls downloadImage again with this same object as the callback, so a later failure can
         * trigger another retry through the same path.
         */
        override fun retryImageDownload() {
            downloadImage(
                context,
                fragment,
                downloadDataHolder,
                uiHolderObject,
                imageSize,
                isOfflineFlow,
                this
            )
        }

    }

    /**
     * Reads the record value from the data holder and passes it, with the other arguments
     * unchanged, to ReportImageUICallback.
     */
    fun getUICallback(
        context: AppCompatActivity,
        fragment: ZCFragment?,
        fileDownloadDataHolderForReport: FileDownloadDataHolderForReport,
        uiHolderObject: UIHolderObject,
        isOfflineFlow: Boolean,
        imageSize: String
    ): ImageDownloadUtil.UICallback {
        val recordvalue = fileDownloadDataHolderForReport.recordValue
        return ReportImageUICallback(
            uiHolderObject,
            fileDownloadDataHolderForReport,
            context,
            recordvalue,
            isOfflineFlow,
            fragment,
            imageSize
        )
    }

    /**
     * Places the bitmap the same way the placeholder was placed: as the drawable of an ImageView
     * or as the background of the layout types. It thereby replaces the AsyncDrawable. Unless the
     * view carries the imgview_customlayout_tag tag, a click listener is added that opens the
     * summary preview for this record and image position through the action handler.
     */
    internal fun setImageToBitmap(
        context: Context,
        imageView: View,
        bmp: Bitmap,
        record: ZCRecord,
        recValue: ZCRecordValue,
        singleMediaValue: String,
        posTobePicked: Int,
        reportActionHandler: ReportActionHandler
    ) {
        if (imageView is ImageView) {
            imageView.setImageBitmap(bmp)
        } else if (imageView is LinearLayout || imageView is ZMLElementLayout) {
            val bmDrawable = BitmapDrawable(context.resources, bmp)
            imageView.background = bmDrawable
        }
        if (imageView.getTag(R.id.imgview_customlayout_tag) == null) {
            imageView.setOnClickListener {
                // The holder is built when the view is clicked, with null for both holder
                // arguments, so the preview gets only the record id, the value, the media value
                // and the position.
                val fileDownloadDataHolderForReport =
                    ImageDownloadUtil.constructFileMappingHolder(
                        record.recordId, recValue, null, null,
                        singleMediaValue, posTobePicked
                    )
                val openSummaryPreviewInfo = OpenSummaryPreviewInfo(
                    fileDownloadDataHolderForReport
                )
                reportActionHandler.executeAction(
                    ReportUIAction.OPEN_SUMMARY_PREVIEW,
                    openSummaryPreviewInfo
                )
            }
        }
    }

    /**
     * Starts SummaryImagePreviewActivity with extras for the image: its URL, record id, field
     * name, position within the field and offline flag. It adds subform, related-data-block and
     * signature extras when they apply. context must be a ZCBaseActivity because of the cast
     * further down.
     */
    internal fun callSummaryPreviewActivity(
        context: AppCompatActivity, isOfflineFlow: Boolean,
        fileDownloadDataHolderForReport: FileDownloadDataHolderForReport,
        imageUrl: String?, posTobePicked: Int
    ) {
        val recordValue = fileDownloadDataHolderForReport.recordValue
        val field = recordValue.field
        val mapHolder =
            fileDownloadDataHolderForReport.reportHolderObject as ZCBaseUtil.MCImageDownloaderTaskHolder?
        ZCBaseUtil.setUserObject(
            "SUBFORM_VIEW",
            fileDownloadDataHolderForReport.recordValue.field.baseView
        )
        val summaryPreviewIntent =
            Intent(context, SummaryImagePreviewActivity::class.java)
        summaryPreviewIntent.putExtra("BITMAP_KEY", imageUrl)
        summaryPreviewIntent.putExtra(
            "SUMMARY_CURRENT_RECORD_ID",
            fileDownloadDataHolderForReport.recordId
        )
        summaryPreviewIntent.putExtra("IS_OFFLINE_FLOW", isOfflineFlow)
        summaryPreviewIntent.putExtra(
            "SUMMARY_FIELD_TO_SHOW",
            recordValue.field.fieldName
        )
        summaryPreviewIntent.putExtra("IMAGE_POS_IN_FIELD", posTobePicked)
        // IS_SUBFORM copies the calling screen's IS_SUBFORM_RECORD_SUMMAR flag, which is false
        // when that extra is missing.
        summaryPreviewIntent.putExtra(
            "IS_SUBFORM",
            context.intent.getBooleanExtra("IS_SUBFORM_RECORD_SUMMAR", false)
        )
        // This cast fails for any AppCompatActivity that is not a ZCBaseActivity. The intent read
        // here is the same one as context.intent above.
        val currentIntent = (context as ZCBaseActivity).intent

        val isSubform = currentIntent.getBooleanExtra(
            "IS_SUBFORM_RECORD_SUMMAR",
            false
        )

        // The subform extras are copied only when the current screen is a subform record summary.
        // A missing component id falls back to -1 and a missing subform record id to "-1".
        if (isSubform) {
            summaryPreviewIntent.putExtra(
                "LINK_SUB_VIEW_COMPONENT_ID",
                currentIntent.getLongExtra("LINK_SUB_VIEW_COMPONENT_ID", -1)
            )
            summaryPreviewIntent.putExtra(
                "SUBFORM_REC_ID",
                currentIntent.getStringExtra("SUBFORM_REC_ID") ?: "-1"
            )
            summaryPreviewIntent.putExtra(
                "IS_SUBFORM_RECORD_SUMMAR",
                currentIntent.getBooleanExtra("IS_SUBFORM_RECORD_SUMMAR", false)
            )
            summaryPreviewIntent.putExtra(
                "IS_INLINE_SUBFORM",
                currentIntent.getBooleanExtra("IS_INLINE_SUBFORM", false)
            )
            summaryPreviewIntent.putExtra(
                "BASE_APP_LINK_NAME",
                fileDownloadDataHolderForReport.zcReport.appLinkName
            )
            summaryPreviewIntent.putExtra(
                "BASE_VIEW_LINK_NAME",
                fileDownloadDataHolderForReport.zcReport.componentLinkName
            )
            summaryPreviewIntent.putExtra(
                "SUBFORM_APP_LINK_NAME",
                currentIntent.getStringExtra("LINKED_VIEW_APP_LINKNAME")
            )
            summaryPreviewIntent.putExtra(
                "SUBFORM_VIEW_LINK_NAME",
                currentIntent.getStringExtra("LINKED_VIEW_LINK_NAME")
            )
        }

        // The related-data-block extras are added only when the holder exists and its view id is
        // not the "-1" value, which the code treats as "no related block".
        if (mapHolder != null && mapHolder.viewIDOfRelatedDataBlock != "-1") {
            summaryPreviewIntent.putExtra(
                "VIEW_ID_OF_RELATED_DATA_BLOCK",
                mapHolder.viewIDOfRelatedDataBlock
            )
            summaryPreviewIntent.putExtra(
                "FIELD_NAME_IN_RELATED_DATA_BLOCK",
                mapHolder.imageFieldNameInRelatedDatablock
            )
            summaryPreviewIntent.putExtra(
                "BASE_RECORD_ID_FOR_RELATED_BLOCK",
                mapHolder.baseRecordId
            )
        }
        // Only signature fields set IS_SIGNATURE; for any other field type the extra stays absent.
        if (field.type === ZCFieldType.SIGNATURE) {
            summaryPreviewIntent.putExtra("IS_SIGNATURE", true)
        }
        context.startActivity(summaryPreviewIntent)
    }

    /**
     * Passes -1 as the selected-record count, so the bulk message is chosen only when the result
     * itself holds more than one record result.
     */
    fun handleActionResponse(
        mActivity: ZCBaseActivity, fragment: ZCFragment?,
        zcReport: ZCReport?,
        zcActionType: ZCActionType, actionResult: ZCActionResult, methodCallback: HandleActionHandlingCallback
    ) {
        handleActionResponse(
            mActivity, fragment, zcReport, zcActionType, -1,
            actionResult, methodCallback
        )
    }

    /**
     * Picks a default message from the action type and the record count, then collects tasks, URLs
     * and messages from every record result. After that it either shows one dialog or goes
     * straight to the shared listener. The listener shows the queued tasks one by one, then opens
     * the collected URLs, and finally calls methodCallback.onSuccessBtnClick, so the success
     * callback always comes last.
     */
    fun handleActionResponse(
        mActivity: ZCBaseActivity,
        fragment: ZCFragment?, zcReport: ZCReport?, zcActionType: ZCActionType,
        noOfSelectedRecords: Int, actionResult: ZCActionResult, methodCallback: HandleActionHandlingCallback
    ) {
        val recordActionResults = actionResult.recordActionResults

        var message: String? = null
        // Bulk wording is used when more than one record result came back or the caller reports
        // more than one selected record. For example, deleting three selected records with one
        // combined result still shows the bulk delete text. Only DUPLICATE and DELETE have default
        // messages; every other type leaves message null.
        if (recordActionResults.size > 1 || noOfSelectedRecords > 1) {
            when (zcActionType) {
                ZCActionType.DUPLICATE -> {
                    message = ZCViewUtil.getMessage(
                        mActivity,
                        zcReport,
                        R.string.recordlisting_bulkduplicate_successmessage
                    )
                }

                ZCActionType.DELETE -> {
                    message = ZCViewUtil.getMessage(
                        mActivity,
                        zcReport,
                        R.string.recordlisting_bulkdelete_successmessage
                    )
                }

                else -> {

                }
            }
        } else {
            when (zcActionType) {
                ZCActionType.DELETE -> {
                    message = ZCViewUtil.getMessage(
                        mActivity, zcReport, R.string.recordsummary_delete_successmessage
                    )
                }

                ZCActionType.DUPLICATE -> {
                    message = ZCViewUtil.getMessage(
                        mActivity,
                        zcReport,
                        R.string.recordsummary_duplicate_successmessage
                    )
                }

                else -> {

                }
            }
        }
        // Filled by the task loop below. The listener reads the variable when it is clicked, so it
        // sees every URL collected after it was created.
        var openUrlList: ArrayList<String>? = null
        val isError = actionResult.isError
        // A queue shared with the listener: each call takes the head task off, in the order the
        // tasks were collected.
        val tasks = arrayListOf<Task>()
        // Called with null, both directly and from dialog buttons. Each call shows the next queued
        // task and passes itself as that task's dismiss listener, so the chain moves one step per
        // dismissal. Only when the queue is empty does it go on to URLs or success.
        val onDialogSuccessBtnClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (tasks.isNotEmpty()) {
                    // Tasks are shown one after another, each one on dismissal of the previous
                    handleUIForTaskAction(mActivity, fragment, tasks.removeAt(0), this)
                    return
                }
                val urls = openUrlList
                // No URL is opened when the result is an error, and onSuccessBtnClick then gets
                // false, false.
                if (!urls.isNullOrEmpty() && !isError) {
                    methodCallback.beforeExecutingOpenUrl()
                    var isOpenUrlInMapGlobalOverMap = false
                    for (i in 0 until urls.size) {
                        // Every URL after the first one is opened over the map
                        isOpenUrlInMapGlobalOverMap = i != 0
                        ZCViewUtil.handleComponentSwitchInMobile(
                            urls.get(i), fragment, mActivity, -1,
                            -1, isOpenUrlInMapGlobalOverMap, methodCallback.isFromHtmlView(), false, null, null
                        )
                    }
                    // Emptying the list means a later call takes the no-URL branch instead of
                    // opening the pages again.
                    urls.clear()
                    // Passes the flag of the last URL opened, which is false for a single URL and
                    // true whenever two or more were opened.
                    methodCallback.onSuccessBtnClick(true, isOpenUrlInMapGlobalOverMap)
                } else {
                    methodCallback.onSuccessBtnClick(false, false)
                }
            }
        }
        var successMessage: String? = null
        var successMEssageFromServer: String? = null
        // Record results are read in order, so the last non-empty server message and the last
        // non-empty script success message win.
        for (recordAction in recordActionResults) {
            val taskActions = recordAction.taskActions

            if (!recordAction.message.isNullOrEmpty()) {
                successMEssageFromServer = recordAction.message
            }

            for (task in taskActions) {
                // Alert tasks with no messages are dropped, so the chain never shows an empty
                // alert. Task types not matched here are ignored.
                if (task is AlertTask) {
                    val messageList = task.messageList
                    if (!messageList.isNullOrEmpty()) {
                        tasks.add(task)
                    }
                } else if (task is InfoTask) {
                    tasks.add(task)
                } else if (task is ActionCancelTask) {
                    tasks.add(task)
                } else if (task is OpenURLTask) {
                    if (openUrlList == null) {
                        openUrlList = arrayListOf()
                    }
                    openUrlList.add(task.zcOpenUrl.openUrlValue)
                } else if (task is SuccessMessageTask) {
                    if (!task.message.isNullOrEmpty()) {
                        // successmessage from script overrides the successmessage from server
                        successMessage = task.message
                    }
                }
            }
        }
        // The script message is used only on success and only when non-empty; otherwise the server
        // message replaces it, even when that is null.
        if (isError || successMessage.isNullOrEmpty()) {
            successMessage = successMEssageFromServer
        }
        //if status is error, && there is no message then display the error message from server.
        if (isError && successMessage.isNullOrEmpty()) {
            successMessage = actionResult.mainErrorMessage
        }

        // message from script will override the message from the server.
        if (successMessage.isNullOrEmpty() && (message.isNullOrEmpty() || isError)) {
            onDialogSuccessBtnClickListener.onClick(null)
        } else {
            val alertDialog = ZCBaseUtil.showAlertDialog(
                mActivity, if (!successMessage.isNullOrEmpty()) successMessage else message, ""
            )
            // Because the dialog cannot be cancelled, the neutral button is the only way to close
            // it, which makes sure the listener runs.
            alertDialog.setCancelable(false)
            ZCBaseUtil.getAlertDialogButton(alertDialog, DialogInterface.BUTTON_NEUTRAL)
                .setOnClickListener {
                    onDialogSuccessBtnClickListener.onClick(null)
                    alertDialog.dismiss()
                }
        }
    }

    /**
     * Shows one queued task and calls onDismissListener when it is closed, which moves
     * handleActionResponse's chain forward. An alert shows only its first message. An alert with
     * an empty list would show nothing, a case the collecting loop already filters out.
     */
    private fun handleUIForTaskAction(
        mActivity: ZCBaseActivity,
        fragment: ZCFragment?, task: Task,
        onDismissListener: View.OnClickListener
    ) {
        if (task is AlertTask) {
            val messageList = task.messageList
            if (!messageList.isNullOrEmpty()) {
                val alertDialog =
                    ZCBaseUtil.showAlertDialog(mActivity, task.messageList[0], "")
                ZCBaseUtil.getAlertDialogButton(alertDialog, DialogInterface.BUTTON_NEUTRAL)
                    .setOnClickListener {
                        onDismissListener.onClick(null)
                        alertDialog.dismiss()
                    }
            }
        } else if (task is InfoTask) {
            val infoValues = task.infoValues
            ZCBaseUtil.handleInfoValues(
                mActivity,
                infoValues
            ) { onDismissListener.onClick(null) }
        } else if (task is ActionCancelTask) {
            val alertDialog = ZCBaseUtil.showAlertDialog(mActivity, task.message, "")
            alertDialog.setCancelable(false)
            ZCBaseUtil.getAlertDialogButton(alertDialog, DialogInterface.BUTTON_NEUTRAL)
                .setOnClickListener {
                    onDismissListener.onClick(null)
                    alertDialog.dismiss()
                }
        }
    }

    /**
     * Returns false for the six listed types and true for every other action type.
     */
    fun isNavigationActionCanBeShownAsIcon(zcActionType: ZCActionType): Boolean {
        // These navigation actions are not shown as icons

        if (zcActionType == ZCActionType.CUSTOM_ACTION ||
            zcActionType == ZCActionType.SAVE_OFFLINE ||
            zcActionType == ZCActionType.REMOVE_OFFLINE ||
            zcActionType == ZCActionType.GO_OFFLINE ||
            zcActionType == ZCActionType.GO_ONLINE ||
            zcActionType == ZCActionType.SEND_AS_LINK
        ) {
            return false
        }
        return true
    }

    /**
     * Returns the first action to show as an icon only when the menu asks to reveal its first
     * action, that action can be an icon, and it is ADD, or the screen is a summary view, or the
     * menu holds at most two actions. Three actions starting with SEARCH on a list view give null;
     * the same menu on a summary view gives SEARCH.
     */
    fun getFirstVisibleNavigationAction(
        navigationMenuAction: ZCRecordAction,
        isSummaryView: Boolean = false
    ): ZCAction? {
        if (navigationMenuAction.isRevealFirstAction && navigationMenuAction.actions.size > 0) {
            val action = navigationMenuAction.actions[0]
            val actionType = action.type
            if (!isNavigationActionCanBeShownAsIcon(actionType)) {
                return null
            }
            if ((actionType == ZCActionType.ADD) || isSummaryView || navigationMenuAction.actions.size <= 2) {
                return navigationMenuAction.actions.get(0)
            }
        }
        return null
    }

    /**
     * Returns -1 for types without a badge. SHOW_HIDE_COLUMN always gives 0, so
     * setNavigationMenuIconView hides its badge just as it does for -1.
     */
    fun getCountForReportAction(zcReport: ZCReport, zcAction: ZCAction): Int {
        var count = -1
        when (zcAction.type) {
            ZCActionType.SEARCH -> {
                count = ZCViewUtil.getSearchCount(zcReport)
            }

            ZCActionType.FILTER -> {
                count = ZCViewUtil.getFilteredCount(zcReport)
            }

            ZCActionType.SHOW_HIDE_COLUMN -> {
                count = 0
            }

            ZCActionType.GROUP_BY -> {
                count = ZCViewUtil.getGroupedColumnsCount(zcReport)
            }

            ZCActionType.SORT -> {
                count = ZCViewUtil.getSortedColumnsCount(zcReport)
            }

            else -> {

            }
        }
        return count
    }

    /**
     * Replaces the menu item's action view with an icon-font text view and a count badge, then
     * returns the new action view. Any count of zero or less, including the -1 from
     * getCountForReportAction, hides the badge.
     */
    fun setNavigationMenuIconView(
        mActivity: ZCBaseActivity,
        menuItem: MenuItem,
        fontValue: String,
        filterSortSearchCount: Int,
        iconColor: Int,
        searchCountTextColor: Int,
        backgroundColor: Int
    ): View {
        menuItem.setActionView(R.layout.layout_for_menu_icon)
        val actionView = menuItem.actionView
        val imageViewAction = actionView.findViewById<ZCCustomTextView>(R.id.actionbar_menu_image)
        val txtViewFilteredCount =
            actionView.findViewById<ZCCustomTextView>(R.id.actionbar_notifcation_textview)
        txtViewFilteredCount.setIsFixedFontSize(true)
        imageViewAction.gravity = Gravity.CENTER
        imageViewAction.text = fontValue
        imageViewAction.setTextColor(iconColor)
        txtViewFilteredCount.setTextColor(searchCountTextColor)
        if (filterSortSearchCount <= 0) {
            txtViewFilteredCount.visibility = View.GONE
        } else {
            txtViewFilteredCount.visibility = View.VISIBLE
            (txtViewFilteredCount.background as GradientDrawable).setColor(backgroundColor)
            txtViewFilteredCount.text = "$filterSortSearchCount"

            if (txtViewFilteredCount.layoutParams is ViewGroup.MarginLayoutParams) {
                val params =
                    txtViewFilteredCount.layoutParams as ViewGroup.MarginLayoutParams

                // Converts 7dp top and 9dp right margins to pixels. At density 2.0 that gives a
                // top margin of 14 px and a right margin of 18 px.
                val scale: Float = mActivity.resources.displayMetrics.density
                params.setMargins(0, (7 * scale).toInt(), (9 * scale).toInt(), 0)
            }
        }
        return actionView
    }

    /**
     * Returns the ids in the same order as records; an empty list gives an empty list.
     */
    fun getRecordIDListFromRecords(records: List<ZCRecord>): List<String> {
        val recordIds = arrayListOf<String>()
        for (record in records) {
            recordIds.add(record.recordId)
        }
        return recordIds
    }

    /**
     * Hooks used by handleActionResponse. beforeExecutingOpenUrl runs once before the first URL
     * opens, isFromHtmlView is passed to every component switch, and onSuccessBtnClick ends each
     * flow.
     */
    interface HandleActionHandlingCallback {
        fun onSuccessBtnClick(isFromOpenUrl: Boolean, isOpenUrlInMapGlobalOverMap: Boolean)
        fun isFromHtmlView(): Boolean
        fun beforeExecutingOpenUrl()
    }

    /**
     * Sends a print job named after the app label through AndroidViewPrintAdapter. The media size
     * falls back to ISO A4 when none is given, and the page-number setting is applied to the
     * adapter before printing starts.
     */
    fun setSettingsToZCAndroidViewPrintDocumentAdapter(
        mActivity: ZCBaseActivity, mediaSize: PrintAttributes.MediaSize?,
        contentName: String?, isPageNumberShown: Boolean,
        printCallback: PrintAdapterCallback
    ) {
        val printManager =
            mActivity.primaryBaseContext.getSystemService(Context.PRINT_SERVICE) as PrintManager
        val jobName: String =
            mActivity.getString(R.string.ui_label_appname).trimIndent()
        val builder = PrintAttributes.Builder()
        if (mediaSize == null) {
            builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4)
        } else {
            builder.setMediaSize(mediaSize)
        }
        val printDocumentAdapter: AndroidViewPrintAdapter = AndroidViewPrintAdapter(
            mActivity,
            printCallback, contentName
        )
        printDocumentAdapter.setPageNumberShown(isPageNumberShown)
        printManager.print(jobName, printDocumentAdapter, builder.build())
    }

    /**
     * The cache budget in kilobytes is a quarter of the maximum heap. For a 256 MB heap that is
     * 268435456 / 1024 / 4 = 65536 KB.
     */
    private val cacheSize = (Runtime.getRuntime().maxMemory() / 1024 / 4)
    private val mMemoryCache: LruCache<String, Bitmap> =
        object : LruCache<String, Bitmap>(cacheSize.toInt()) {
            // Entries are measured in kilobytes to match cacheSize. Once the total goes over the
            // budget, LruCache evicts the least recently used bitmaps first.
            override fun sizeOf(key: String, bitmap: Bitmap): Int {
                return bitmap.getByteCount() / 1024
            }
        }


    /**
     * A null bitmap removes the entry instead of storing it, because LruCache.put throws on null
     * values.
     */
    fun addBitmapToMemoryCache(key: String, bitmap: Bitmap?) {
        if (bitmap == null) {
            mMemoryCache.remove(key)
        } else {
            mMemoryCache.put(key, bitmap)
        }
    }

    fun getBitmapFromMemCache(key: String?): Bitmap? {
        // A null key returns null directly, because LruCache.get throws on a null key.
        return if (key == null) null else mMemoryCache[key]
    }


    /**
     * Returns the first action of the given type in list order, or null when the menu is null or
     * has no such action.
     */
    fun getActionFromRecordAction(
        navigationMenuAction: ZCRecordAction?,
        actionType: ZCActionType
    ): ZCAction? {
        if (navigationMenuAction == null) {
            return null
        }
        for (action in navigationMenuAction.actions) {
            if (action.type == actionType) {
                return action
            }
        }
        return null
    }

    /**
     * Acts only when the container's height is WRAP_CONTENT. It then fixes the fragment view's
     * height at 70% of the device's larger size; for a large size of 2000 px the height becomes
     * 1400 px. fragmentView must already have layout params.
     */
    internal fun configureEmbedPageFragmentContainerHeightIfUnavailable(
        context: Context,
        fragmentView: View,
        container: ViewGroup?
    ) {
        if (container != null && container.layoutParams != null &&
                container.layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT
        ) {

            val layoutParams = fragmentView.layoutParams
            val deviceWidthForEmbedding =
                (ZCBaseUtil.getDeviceLargeSize(context) * 0.7f).toInt()
            layoutParams.height = deviceWidthForEmbedding
            fragmentView.layoutParams = layoutParams
        }
    }

    /**
     * Resolves a thumbnail URL pair for the AR model and loads it into reportDisplayImage; nothing
     * happens when no load link can be built. With isAsyncRequired the bitmap is fetched off the
     * main thread and set on the main thread, and a failure is logged while the image is left as
     * it was. Otherwise the request manager loads straight into the view.
     */
    fun loadARModelThumbnailImage(
        context: Context,
        zcReport: ZCReport,
        recordId: String,
        zcField: ZCField,
        arModelVal: ARModel,
        reportDisplayImage: ImageView,
        isAsyncRequired : Boolean
    ) {
        val thumbnailUrlPair =
            ZOHOCreatorReportUtil.getARModelThumbnailDownloadUrl(
                zcReport,
                recordId,
                zcField,
                arModelVal
            )
        val imageLoadLink = ZCBaseUtilKt.getGlideUrl(thumbnailUrlPair)
        if(imageLoadLink != null) {
            if(isAsyncRequired){
                // submit().get() blocks until the bitmap is ready, so it runs on
                // Dispatchers.Default, and only setImageBitmap switches back to Main.
                CoroutineScope(Dispatchers.Default).launch {
                    val bitmap = try {
                        ZCBaseUtilKt.getGlideRequestManager(context).asBitmap().load(imageLoadLink).submit().get()
                    } catch (e: Exception) {
                        Log.e("ZC Report UI Util", "" + e.toString())
                        return@launch
                    }
                    withContext(Dispatchers.Main){
                        reportDisplayImage.setImageBitmap(bitmap)
                    }
                }
            } else {
                ZCBaseUtilKt.getGlideRequestManager(context).load(imageLoadLink).into(reportDisplayImage)
            }

        }
    }

    /**
     * A default viewer config with model annotation and the done action both turned off.
     */
    fun getARViewerDefaultConfig(arViewerType: ARViewerType): ARViewerConfig {
        val defaultConfig = ARViewerConfig(arViewerType)
        defaultConfig.isModelAnnotationAllowed = false
        defaultConfig.isDoneActionEnabled = false
        return defaultConfig
    }

    /**
     * DELETE and DUPLICATE use report-aware messages, the notification toggles and generic loading
     * get a trailing ellipsis, and GO_ONLINE uses the preparing label.
     */
    fun getLoaderMessageForAction(
        activity: ZCBaseActivity,
        report: ZCReport,
        actionType: ZCActionType
    ): String {
        when (actionType) {
            ZCActionType.DELETE -> return ZCViewUtil.getMessage(
                activity,
                report,
                R.string.recordsummary_label_deleting
            )

            ZCActionType.DUPLICATE -> return ZCViewUtil.getMessage(
                activity,
                report,
                R.string.recordsummary_label_duplicating
            )

            ZCActionType.ENABLE_NOTIFICATIONS -> return activity.resources.getString(R.string.recordlisting_pushnotification_message_enableforthisreport) + "..."

            ZCActionType.DISABLE_NOTIFICATIONS -> return activity.resources.getString(R.string.recordlisting_pushnotification_message_disableforthisreport) + "..."

            ZCActionType.GO_ONLINE -> return activity.resources.getString(R.string.downloadsoffline_label_preparing)

            else -> return activity.resources.getString(R.string.ui_label_loading) + "..."
        }
    }

    /**
     * Opens the form screen class returned by FormModuleUIHelper to add a record from a related
     * view, after making zcComponent the current component. startActivityForResult returns Unit,
     * so the Elvis falls back to the activity only when relatedViewFragment is null. The result
     * with request code 54 goes to whichever of the two started it.
     */
    fun relatedViewAddRecordAction(activity: ZCBaseActivity, relatedViewFragment: Fragment?, zcComponent: ZCComponent) {
        val baseUIHelper = ZCBaseDelegate.getHelper(FormModuleUIHelper::class.java)
        val createEntryIntent = Intent(activity, baseUIHelper.getIntentClass(ZCComponentType.FORM))
        createEntryIntent.putExtra("RELATED_VIEW_ADD_RECORD", true)
        ZOHOCreator.setCurrentComponent(zcComponent)
        relatedViewFragment?.startActivityForResult(
            createEntryIntent,
            54
        ) ?: activity.startActivityForResult(
            createEntryIntent,
            54
        )
    }

    /**
     * Hands the result to ZCBaseUtilKt.handleScriptActionsInComponent with a
     * ScriptActionsInReportHandler over the view model, and returns the Boolean that call gives
     * back.
     */
    fun handleScriptActionsInReport(
        context: ZCBaseActivity, fragment: Fragment?, requestCode: Int,
        resultCode: Int, linkBackIntent: Intent?, viewModel: ReportBaseViewModel<*>
    ): Boolean {
        return ZCBaseUtilKt.handleScriptActionsInComponent(
            context, fragment, requestCode, resultCode, linkBackIntent,
            ScriptActionsInReportHandler(viewModel)
        )
    }

    /**
     * When table names of older offline downloads are passed in, asks the user what to do with
     * them in a dialog that cannot be dismissed by tapping outside or cancelling. Both buttons
     * remove every listed downloaded view and clear the list. The positive button does this only
     * after the draw-over-other-apps permission check passes, and then also runs the report's
     * SAVE_OFFLINE action if there is one.
     */
    fun checkAndPromptUserActionsForDownloadedViews(
        oldOfflineStoredTableNames: MutableList<String>?,
        mActivity: Activity, fragment: ZCFragment,
        report: ZCReport, actionHandler: ReportActionHandler
    ) {
        if (oldOfflineStoredTableNames != null && oldOfflineStoredTableNames.size > 0
        ) {
            val dilogMessage =
                mActivity.resources
                    .getString(R.string.downloadsoffline_message_oldviewdownloadsaction)
            val promptDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(
                mActivity, "",
                dilogMessage,
                mActivity.resources
                    .getString(R.string.downloadsoffline_label_oldviewdownloadsactionpositivebutton)
            )
            promptDialog.setCancelable(false)
            promptDialog.setCanceledOnTouchOutside(false)
            val negativeButton =
                ZCBaseUtil
                    .getAlertDialogButton(promptDialog, DialogInterface.BUTTON_NEGATIVE)
            // The negative button may be a plain Button or a custom ViewGroup that holds the label
            // in dialogMessageNegativeBtnTxt; each case is relabelled its own way.
            if (negativeButton is Button) {
                negativeButton.setText(
                    R.string.downloadsoffline_label_oldviewdownloadsactionnegativebutton
                )
            } else if (negativeButton is ViewGroup) {
                val negativeButtonText =
                    negativeButton.findViewById<TextView>(R.id.dialogMessageNegativeBtnTxt)
                negativeButtonText
                    .setText(
                        mActivity.resources.getString(R.string.ui_label_close)
                    )
            }
            ZCBaseUtil
                .getAlertDialogButton(promptDialog, DialogInterface.BUTTON_NEGATIVE)
                .setOnClickListener {
                    val size = oldOfflineStoredTableNames.size
                    for (i in 0 until size) {
                        ZCOfflineUtil.removeDownloadedZCView(
                            oldOfflineStoredTableNames[i]
                        )
                    }
                    oldOfflineStoredTableNames.clear()
                    promptDialog.dismiss()
                }
            ZCBaseUtil
                .getAlertDialogButton(promptDialog, DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener {
                    // When the permission check returns false, nothing is removed and the dialog
                    // stays open, so the user can press the button again.
                    if (AppPermissionsUtil.checkDrawOverOtherAppsPermission(
                            mActivity,
                            fragment,
                            1,
                            104,
                            true
                        )
                    ) {
                        val size = oldOfflineStoredTableNames.size
                        for (i in 0 until size) {
                            ZCOfflineUtil.removeDownloadedZCView(
                                oldOfflineStoredTableNames[i]
                            )
                        }
                        oldOfflineStoredTableNames.clear()
                        var saveOfflineAction: ZCAction? = null
                        if (report.navigationMenuAction != null &&
                            report.navigationMenuAction.actions != null
                        ) {
                            saveOfflineAction =
                                report.navigationMenuAction.actions.firstOrNull { it.type == ZCActionType.SAVE_OFFLINE }
                        }
                        if (saveOfflineAction != null) {
                            actionHandler.executeAction(saveOfflineAction)
                        }
                        promptDialog.dismiss()
                    }
                }
        }
    }

    /**
     * Downloads a report's records into an offline table in pages of 200, either starting fresh or
     * resuming a table that was interrupted. Progress, cancellation, completion and errors are
     * reported through offlineHelper, and the view_details row for the table is updated as it
     * goes. Errors found before the loop, such as a null DB helper, are thrown to the caller;
     * errors inside the loop are reported to the helper instead.
     */
    @Throws(ZCException::class)
    suspend fun saveReportOffline(
        context: Context,
        application: ZCApplication?,
        component: ZCComponent,
        totalCnt: Int,
        isResumeFlow: Boolean,
        viewTableName: String?,
        forceStoreInDB: Boolean,
        offlineHelper: OfflineHelper
    ) {
        // Shadows the parameter so the total can be replaced from the stored details or a fresh
        // count.
        var totalCnt = totalCnt
        val appLinkName = component.appLinkName
        val appOwner = component.appOwner
        val componentLinkName = component.componentLinkName
        var offlineStoredTableName = ""
        val recordDBHelper = ZOHOCreator.getRecordDBHelper()
        if (recordDBHelper == null) {
            val errorMessage = context.getString(R.string.commonerror_erroroccured)
            throw ZCException(errorMessage, 2, "DB Helper is null")
        }

        val maxRecCount = 200
        var startIndex = 1
        var report: ZCReport? = null
        // On resume, reads the stored total, points the component at the existing table and loads
        // the report from it, clearing its records so each page starts empty. Only
        // CloneNotSupportedException is turned into a ZCException here; anything else propagates.
        if (isResumeFlow) {
            try {
                val viewDetailVal = recordDBHelper.getValueOfColumnFromViewDetails(
                    "TOTAL_RECORDS_COUNT", viewTableName!!
                )
                totalCnt = viewDetailVal!!.toInt()
                component.offlineStoredTableName = viewTableName
                report = ZOHOCreatorReportUtil.getReport(false, component)
                report.clearRecords()
            } catch (e: CloneNotSupportedException) {
                Log.e("ZC Report UI Util", e.message!!)
                val errorMessage = context.getString(R.string.commonerror_erroroccured)
                throw ZCException(errorMessage, 2, e.message)
            }
        }

        // -1 means the total is unknown, so it is fetched through getRecordsCountForReport before
        // downloading.
        if (totalCnt == -1) {
            // Get records count initially.
            totalCnt = ZOHOCreatorReportUtil.getRecordsCountForReport(component, null)
        }

        // A fresh download names its table from the owner, app and component link names. A resumed
        // one reuses viewTableName, which must not be null.
        if (!isResumeFlow) {
            offlineStoredTableName = "zcViewOffline_" +
                    appOwner + "_" + appLinkName + "_" + componentLinkName
        } else {
            offlineStoredTableName = viewTableName!!

            val interruptedRecordsCount =
                recordDBHelper.getRowsCount(offlineStoredTableName)
            recordDBHelper.getValueOfColumnFromViewDetails(
                "TOTAL_RECORDS_COUNT", offlineStoredTableName
            )
            val startIndexStr =
                recordDBHelper.getValueOfColumnFromViewDetails(
                    "START_INDEX", offlineStoredTableName
                )
            // Resumes after the rows already saved. With a stored START_INDEX of 1 and 450 rows
            // saved, startIndex becomes 1 + 450 + 1 = 452; with no rows saved it stays at the
            // stored value.
            startIndex = startIndexStr!!.toInt()
            if (interruptedRecordsCount > 0) {
                startIndex += interruptedRecordsCount + 1
            }
        }

        offlineHelper.initialDownloadStarted(
           offlineStoredTableName,
            totalCnt, isResumeFlow
        )
        var isInitialDownload: Boolean = !isResumeFlow
        var errorOccurred = false
        var isUnexpectedError = false
        var isCanceled = false
        var exception: Exception? = null
        var everySecReccount = ArrayList<ZCRecord>()

        try {
            // Each pass requests 200 records starting at startSlice and moves startIndex on by
            // 200, so a fresh download asks for slices 1, 201, 401 and so on. The loop ends when
            // the returned report has reached its last record or the helper reports a cancel.
            do {
                // Time management
                val reqStartTime = System.currentTimeMillis()

                val startSlice = startIndex
                startIndex += maxRecCount

                // The returned report is fed into the next call, so each page continues from the
                // same report object. application must not be null here.
                report = ZCOfflineUtil.storeRecordsOffline(
                    application!!, component, report, startSlice,
                    maxRecCount, totalCnt, offlineStoredTableName,
                    isInitialDownload, everySecReccount,
                    totalCnt, forceStoreInDB
                )

                // Time management
                val reqTime = (System.currentTimeMillis() - reqStartTime)

                // Only the first request of a fresh download stores its duration; a resumed
                // download never does.
                if (isInitialDownload) {
                    // Setting one request time in view_table.
                    recordDBHelper.setOneDownloadRequestTime(
                        offlineStoredTableName, reqTime
                    )
                }

                offlineHelper.setProgress(offlineStoredTableName, reqTime.toString(), false)

                isCanceled = offlineHelper.isCancelled(offlineStoredTableName)

                // Cancellation is checked only between pages, so the page already requested is
                // stored before the loop stops.
                if (report!!.isLastReached || isCanceled) {
                    break
                }

                // Only the first request is an initial download.
                isInitialDownload = false
            } while (true)
            //Update the status to completed when download is completed.
            if (!isCanceled) {
                // On completion STATUS is set to "1", the downloaded count is set from the table's
                // real row count, and completion is marked as seen before the helper is told the
                // download has finished.
                recordDBHelper.updateValuesInOfflineViewsDetailTable(
                    "view_details",
                    "1",
                    "STATUS",
                    offlineStoredTableName
                )

                //Update the downloaded records count in view_details when download is completed.
                val downloadedCnt =
                    recordDBHelper.getRowsCount(offlineStoredTableName)

                //Updating the downloaded count.
                recordDBHelper.updateValuesInOfflineViewsDetailTable(
                    "view_details", downloadedCnt.toString(),
                    "DOWNLOADED_COUNT", offlineStoredTableName
                )

                recordDBHelper.setIsDownloadCompletionViewedByUserInViewTable(
                    offlineStoredTableName, true
                )

                offlineHelper.setFinished(offlineStoredTableName, false)
            }
        } catch (e: ZCException) {
            // ZCException, NumberFormatException and CloneNotSupportedException only mark an
            // error. The final catch also marks it as unexpected, which leads to the rethrow at
            // the end.
            exception = e

            // No need to handle the case but logging to debug
            Log.e("", "" + e.toString())
            errorOccurred = true
        } catch (e: NumberFormatException) {
            exception = e

            // No need to handle the case but logging to debug
            Log.e("", "" + e.toString())
            errorOccurred = true
        } catch (e: CloneNotSupportedException) {
            exception = e

            // No need to handle the case but logging to debug
            Log.e("", "" + e.toString())
            errorOccurred = true
        } catch (e: Exception) {
            exception = e

            // No need to handle the case but logging to debug
            Log.e("", "" + e.toString())
            errorOccurred = true
            isUnexpectedError = true
        }
        // A cancel removes the partly downloaded table and finishes with the cancelled flag set.
        // An error keeps the table, sets STATUS to "2" and passes the exception to the helper.
        if (isCanceled || errorOccurred) {
            if (isCanceled) {
                // Analytics event log.
                ZOHOCreator.addJAnalyticsEvent(15050)

                ZCOfflineUtil.removeDownloadedZCView(offlineStoredTableName)
            } else if (errorOccurred) {
                recordDBHelper.updateValuesInOfflineViewsDetailTable(
                    "view_details",
                    "2",
                    "STATUS",
                    offlineStoredTableName
                )
            }

            if (isCanceled) {
                offlineHelper.setFinished(offlineStoredTableName, true)
            } else {
                offlineHelper.setErrorOccurred(offlineStoredTableName, exception)
            }
        }
        // Once the helper has been told, an unexpected error is rethrown as a RuntimeException
        // with an empty message, so the original exception reaches the caller only through
        // setErrorOccurred.
        if (isUnexpectedError) {
            throw RuntimeException("")
        }
    }

    /**
     * Holds the views tied to one image download weakly, so a download still running does not keep
     * them from being collected. Each setter wraps even a null argument, so a reference that has
     * been set is non-null but may hold nothing.
     */
    class UIHolderObject(imageView: View?) {
        var fieldLayoutRef: WeakReference<LinearLayout>? = null
            private set
        var progressBarLayoutRef: WeakReference<View>? = null
            private set
        var viewHoldingFragment: WeakReference<Fragment>? = null
            private set
        /**
         * Fixed when the object is built, unlike the other references, which stay null until their
         * setters are called.
         */
        val imageViewRef: WeakReference<View> = WeakReference<View>(imageView)

        fun setProgressBarLayout(progressBarLayout: View?) {
            progressBarLayoutRef = WeakReference<View>(progressBarLayout)
        }

        fun setFieldLayout(fieldLayout: LinearLayout?) {
            fieldLayoutRef = WeakReference<LinearLayout>(fieldLayout)
        }

        fun setViewHoldingFragment(fragment: Fragment?) {
            viewHoldingFragment = WeakReference<Fragment>(fragment)
        }
    }
}
