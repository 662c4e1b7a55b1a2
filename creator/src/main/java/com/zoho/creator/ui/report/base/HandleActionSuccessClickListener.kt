/*
 * Each click on the success button moves one step through the queued post-action work, and both
 * queues are consumed from the front. While UI tasks remain, it shows the next one and passes this
 * listener along. Once the tasks are drained, it opens the first pending URL, if there is one. It
 * then reports the outcome to methodCallback.
 */
package com.zoho.creator.ui.report.base

import android.view.View

import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.model.workflow.Task
import com.zoho.creator.ui.base.OpenUrlActionResult
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCFragment

import kotlin.jvm.internal.Ref

/**
 * uiTasksOrder and the list held by openUrlList are changed in place, so whoever built them sees
 * the items shrink as clicks go on.
 */
internal class HandleActionSuccessClickListener(private val uiTasksOrder : MutableList<Task>
            , private val activity : ZCBaseActivity, private val fragment : ZCFragment
                , private val methodCallback : ZCReportUIUtil.HandleActionHandlingCallback
                , private val openUrlList : Ref.ObjectRef<MutableList<ZCOpenUrl>?>
                , private val isFullyErrorResponse: Boolean) : View.OnClickListener
{
    override fun onClick(dialog: View)
    {
        val uiTaskCount = uiTasksOrder.size
        if (uiTaskCount > 0){
            // removeAt(0) pops the head task. With two tasks queued, the first two clicks show
            // them, and only the third click reaches the URL branch.
            ZCReportUIUtil.handleUIForTaskAction(activity, fragment, uiTasksOrder.removeAt(0), this)
        } else{
            val isFromHtmlView = methodCallback.isFromHtmlView
            if (openUrlList.element != null && openUrlList.element!!.isNotEmpty()) {
                methodCallback.beforeExecutingOpenUrl()
                val zcOpenUrl = openUrlList.element!!.removeAt(0)
                // Only the head URL is removed and opened here, and the remaining list is handed
                // to openUrl along with it.
                val result = ZCBaseUtil.openUrl(zcOpenUrl.openUrlValue, activity
                        , null, zcOpenUrl.openUrlWindowType, zcOpenUrl.openUrlWindowName
                        , 21, false, null, isFromHtmlView, fragment, openUrlList.element, false)

                // Any status other than NOT_FOUND or URLS_EXECUTED_IN_IFRAME counts as a form flow
                // having been opened.
                val isFormFlowOpened = result.status != OpenUrlActionResult.Status.NOT_FOUND && result.status != OpenUrlActionResult.Status.URLS_EXECUTED_IN_IFRAME
                methodCallback.onSuccessBtnClick(isFullyErrorResponse, isFormFlowOpened)
            } else {
                methodCallback.onSuccessBtnClick(isFullyErrorResponse, false)
            }
        }
    }
}
