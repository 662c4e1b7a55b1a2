package com.zoho.creator.zml.android.util

import android.content.Context
import android.view.MotionEvent
import android.webkit.WebView

/** The WebView of ZML snippets, widgets and rich text; while touched it keeps the touch from scrolling parents. */
class CustomWebView(context: Context) : WebView(context), IView {

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            parent?.requestDisallowInterceptTouchEvent(canScrollVertically(1) || canScrollVertically(-1))
        }
        return super.onTouchEvent(event)
    }
}
