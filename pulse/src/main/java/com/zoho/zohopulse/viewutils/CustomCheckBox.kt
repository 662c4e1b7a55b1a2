package com.zoho.zohopulse.viewutils

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox

/** The app's check box. */
open class CustomCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = android.R.attr.checkboxStyle) :
    AppCompatCheckBox(context, attrs, defStyle)
