/*
 * Returns, on each call, the orientation of the configuration the State currently holds.
 */
package com.zoho.rtcp_ui.ui

import android.content.res.Configuration
import androidx.compose.runtime.State

internal class ConfigurationOrientation(private val configuration: State<Configuration>) :
    () -> Int {
    override fun invoke(): Int = configuration.value.orientation
}
