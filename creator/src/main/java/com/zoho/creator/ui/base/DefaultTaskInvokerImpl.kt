package com.zoho.creator.ui.base

import android.content.Context
import android.view.View

/**
 * A task invoker for tasks that bring their own callback: it does no work of its own and shows
 * the task's progress bar and error page inside [contentView].
 */
open class DefaultTaskInvokerImpl(private val context: Context, private val contentView: View?) : ZCTaskInvokerExtended {
    override fun doInBackground() {}

    override fun onPostExecute() {}

    override fun getContext(): Context = context

    override fun getShowCrouton(): Boolean = false

    override fun getProgressBarId(): Int = R.id.relativelayout_progressbar

    override fun getReloadPageId(): Int = R.id.networkerrorlayout

    override fun getContentView(): View? = contentView
}
