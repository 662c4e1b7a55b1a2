/*
 * Web view client that hands every URL the page navigates to over to the app's external URL
 * handler, opening it in a new window.
 */
package com.zoho.creator.ui.base

import android.webkit.WebView
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCOpenUrl

class CustomWebViewClientToInterceptRequest(zcApp: ZCApplication?) : ZCCustomWebViewClient(zcApp) {

    override fun shouldOverrideUrlLoading(view: WebView, url : String): Boolean {
        ZCBaseUtil.handleExternalURL(ZCBaseUtil.activity, url, -1, null, ZCOpenUrl.WindowType.NEW_WINDOW)
        // Returning true stops the WebView from loading the URL itself.
        return true
    }
}
