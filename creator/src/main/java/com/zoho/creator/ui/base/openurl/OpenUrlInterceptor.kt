package com.zoho.creator.ui.base.openurl

import com.zoho.creator.framework.model.components.ZCComponent

/** A screen's handling of the URLs opened from it. */
interface OpenUrlInterceptor : OpenUrlInterceptorDelegate {
    /** The component the screen shows, if any. */
    fun getCurrentLoadedComponent(): ZCComponent?
}

/** A screen (activity or fragment) with its own open URL handling. */
interface OpenUrlInterceptorProvider {
    fun getOpenUrlInterceptor(): OpenUrlInterceptor
}
