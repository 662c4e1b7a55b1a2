package com.zoho.zohopulse.viewutils.richtexteditor

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/** The web view the rich-text editors type into. */
open class WebViewEnterHandler @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs)
