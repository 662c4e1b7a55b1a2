/*
 * Decides how the pages of WebViews using this client are answered when they ask for location,
 * camera or microphone, pick files, or open and close windows. A location or camera/microphone
 * request is granted only when the matching setter has turned its flag on and the helper does not
 * answer false; with no helper, the flag alone decides. File choosing goes to ChromeClientHelper
 * and new windows go to MultiWindowHelper. When either helper is missing, the platform is told
 * nothing was handled. Both flags start off, so a host must call the setters before pages ask.
 */
package com.zoho.creator.zml.android.util

import android.net.Uri
import android.os.Message
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Chrome client of the ZML web views: location and camera/microphone requests are answered as
 * allowed, file choosing goes to the host's helper, and pages that open a window get a new WebView.
 */
class CustomWebChromeClient(private val helper: ChromeClientHelper?) : WebChromeClient() {

    /** The host's part: it picks files and may ask the user before a permission is granted. */
    interface ChromeClientHelper {
        /**
         * Returning true means the helper has taken the callback and must answer it later.
         */
        fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean

        /**
         * Both callers in this class pass null for webView.
         */
        fun isPermissionGranted(webView: WebView?, resources: Array<String>): Boolean
    }

    interface MultiWindowHelper {
        fun getWebViewForNewWindow(): WebView?

        fun onCloseWindow(webView: WebView)
    }

    private var isGeoLocationAllowed = false
    private var isCameraMicrophoneAccessAllowed = false
    private var multiWindowHelper: MultiWindowHelper? = null

    fun setGeoLocationAllowedInWebView(allowed: Boolean) {
        isGeoLocationAllowed = allowed
    }

    fun setCameraMicrophoneAccessAllowedInWebView(allowed: Boolean) {
        isCameraMicrophoneAccessAllowed = allowed
    }

    fun setMultiWindowHelper(helper: MultiWindowHelper?) {
        multiWindowHelper = helper
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
        // With `!= false`, a null helper counts as granted. The last argument, false, keeps the
        // answer from being remembered for the origin.
        val allowed = isGeoLocationAllowed && helper?.isPermissionGranted(null, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION)) != false
        callback.invoke(origin, allowed, false)
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        // Only video and audio capture are ever considered. For a request of video plus protected
        // media, only video is granted.
        val wanted = request.resources.filter {
            it == PermissionRequest.RESOURCE_VIDEO_CAPTURE || it == PermissionRequest.RESOURCE_AUDIO_CAPTURE
        }.toTypedArray()
        // An empty wanted array is denied, so a request for other resources alone is refused.
        if (isCameraMicrophoneAccessAllowed && wanted.isNotEmpty() && helper?.isPermissionGranted(null, wanted) != false) {
            request.grant(wanted)
        } else {
            request.deny()
        }
    }

    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
        return helper?.onShowFileChooser(webView, filePathCallback, fileChooserParams) ?: false
    }

    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        // With no helper, or no WebView from it, returning false refuses the window.
        val newWebView = multiWindowHelper?.getWebViewForNewWindow() ?: return false
        (resultMsg.obj as WebView.WebViewTransport).webView = newWebView
        // The transport must hold the new WebView before the message is sent, because sending is
        // what hands it back to the page that asked for the window.
        resultMsg.sendToTarget()
        return true
    }

    override fun onCloseWindow(window: WebView) {
        multiWindowHelper?.onCloseWindow(window)
    }
}
