package com.zoho.creator.ui.base

import android.os.Bundle
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.zoho.creator.framework.utils.ZOHOCreator

/**
 * Shows a web page that no app or browser tab took (extra URL_STRING), with the user's token on
 * creator requests. A page's location request waits until location is switched on.
 */
class LoadWebViewActivity : ZCBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.setGeolocationEnabled(true)
        webView.webViewClient = ZCCustomWebViewClient(ZOHOCreator.getCurrentApplication())
        webView.webChromeClient = object : WebChromeClient() {
            override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
                pendingOrigin = origin
                pendingCallback = callback
                if (AppPermissionsUtil.checkAppPermission(this@LoadWebViewActivity, null, 102, -1, false)) {
                    callback()
                } else {
                    AppPermissionsUtil.checkAppPermission(this@LoadWebViewActivity, null, 102, 211, true)
                }
            }
        }
        intent.getStringExtra("URL_STRING")?.let { webView.loadUrl(it) }
    }

    override fun onDestroy() {
        pendingCallback = null
        pendingOrigin = null
        super.onDestroy()
    }

    companion object {
        private var pendingOrigin: String? = null
        private var pendingCallback: GeolocationPermissions.Callback? = null

        /** Grants the page's pending location request, once location is available. */
        @JvmStatic
        fun callback() {
            val callback = pendingCallback ?: return
            callback.invoke(pendingOrigin, true, false)
            pendingCallback = null
            pendingOrigin = null
        }
    }
}
