package com.zoho.creator.zml.android.util

import android.content.res.Configuration
import android.view.View

/** Told after a view has received a configuration change. */
interface OnConfigChangeListener {
    fun onConfigChanged(view: View, newConfig: Configuration)
}
