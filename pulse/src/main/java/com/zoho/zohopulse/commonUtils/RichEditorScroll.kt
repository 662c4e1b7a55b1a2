package com.zoho.zohopulse.commonUtils

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/** The scroll view around the rich-text editors. */
open class RichEditorScroll @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs)
