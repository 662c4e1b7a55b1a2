/*
 * Error hooks come in pairs. One form takes a ZCTaskInvoker and the other takes only a Context for
 * coroutine code, and each reporting form has an overload adding a TaskStatusCallback.
 */
package com.zoho.creator.ui.base.interfaces

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.interfaces.TaskStatusCallback
import com.zoho.creator.ui.base.ZCTaskInvoker

/** What the app itself adds to every screen: error reporting, feedback, toolbar and dashboard. */
interface UIProjectHelper {
    /**
     * The ZCTaskInvoker variants serve callers holding a task invoker; the ForKotlinCoroutine
     * variants need only a Context.
     */
    fun onErrorOccurred(taskInvoker: ZCTaskInvoker, exception: ZCException)

    fun onErrorOccurredForKotlinCoroutine(context: Context, exception: ZCException)

    fun reportError(taskInvoker: ZCTaskInvoker, exception: ZCException)

    /**
     * Same as the two-argument form, but also passes a TaskStatusCallback, which may be null.
     */
    fun reportError(taskInvoker: ZCTaskInvoker, exception: ZCException, callback: TaskStatusCallback?)

    fun reportErrorForKotlinCoroutine(context: Context, exception: ZCException)

    fun reportErrorForKotlinCoroutine(context: Context, exception: ZCException, callback: TaskStatusCallback?)

    fun isSkipErrorReporting(): Boolean

    fun getLeftMarginForToolbarTitle(activity: AppCompatActivity): Int

    fun getZiaSearchHelper(): ZiaSearchHelper?

    fun isWorkApp(): Boolean

    fun isShakeFeedbackEnabled(): Boolean

    fun onShakeAction(activity: Activity, isFeedbackForm: Boolean)

    fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean)

    /**
     * Same signature as ComponentUIHelper.setAndExecuteLinkNameError.
     */
    fun setAndExecuteLinkNameError(taskInvoker: ZCTaskInvoker, linkNameConfigKey: String?): Boolean

    fun isApplicationDashBoardActivity(activity: Activity): Boolean

    fun makeBottomBarVisibileForApplicationDashBoard(activity: Activity)
}
