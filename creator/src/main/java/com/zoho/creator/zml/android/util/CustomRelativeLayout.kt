package com.zoho.creator.zml.android.util

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.widget.RelativeLayout

class CustomRelativeLayout(context: Context, attributeSet: AttributeSet?): RelativeLayout(context, attributeSet), IView {

    var onConfigChangeListener: OnConfigChangeListener? = null

    /**
     * The listener runs from a posted message, after the configuration change has been fully
     * dispatched.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onConfigChangeListener?.let {
            post{it.onConfigChanged(this, newConfig)}
        }
    }

}
