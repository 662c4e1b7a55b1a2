package com.zoho.creator.ui.base

import android.view.View

/** A screen whose coroutine calls show their loader and error page in its view. */
interface CoroutineTaskInvoker {
    fun getFragmentView(): View
}
