package com.zoho.creator.a.deeplinking

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.ui.base.openurl.AbstractOpenURLInterceptor

/** Links opened from the splash (deep links into the app) take the default handling: no component is shown there yet. */
class DeepLinkingOpenUrlInterceptor(activity: Activity) : AbstractOpenURLInterceptor(activity as AppCompatActivity, null)
