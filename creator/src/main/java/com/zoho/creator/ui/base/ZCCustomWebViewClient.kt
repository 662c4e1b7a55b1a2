/*
 * Sends WebView requests for Creator live URLs and export-server URLs through a shared
 * interceptor, passing the application and image-caching flag, and uses default WebViewClient
 * handling for all other URLs.
 */
package com.zoho.creator.ui.base

import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.utils.ZOHOCreator

open class ZCCustomWebViewClient(private val zcApplication: ZCApplication?): WebViewClient() {

    /**
     * Read on each intercepted request, so changing it affects later loads without recreating the
     * client.
     */
    var useImageCaching = false

    /**
     * Only Creator live URLs and export-server URLs go to the shared interceptor. A null result
     * from it falls back to default WebViewClient handling.
     */
    override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
        var interceptedWebResourceResponse: WebResourceResponse?
        if (ZOHOCreator.isCreatorLiveUrl(url)){
            interceptedWebResourceResponse = ZCBaseUtilKt.interceptWebviewUrlandTransformRequest(view, url, zcApplication, useImageCaching)
        } else if (url.startsWith(ZCBaseUtil.getCreatorExportServerDomainWithPrefix())) {
            // Reached for any URL starting with the export-server domain prefix, even when it is
            // not a live URL.
            interceptedWebResourceResponse = ZCBaseUtilKt.interceptWebviewUrlandTransformRequest(view, url, zcApplication, useImageCaching)
        } else {
            interceptedWebResourceResponse = null
        }
        if (interceptedWebResourceResponse == null) {
            return super.shouldInterceptRequest(view, url)
        }
        return interceptedWebResourceResponse
    }
}
