package com.zoho.creator.zml.android.ui

import android.webkit.WebView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** Pauses, resumes and finally destroys a page's WebView with its host. */
class WebviewLifecycleObserver(private val webView: WebView) : DefaultLifecycleObserver {

    override fun onResume(owner: LifecycleOwner) = webView.onResume()

    override fun onPause(owner: LifecycleOwner) = webView.onPause()

    override fun onDestroy(owner: LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
        webView.destroy()
    }
}
