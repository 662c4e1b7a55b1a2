/*
 * Converts dp to pixels, rounded: 10 at density 1.5 gives 15.
 */
package com.zoho.zohopulse.commonUtils

import android.content.Context

object Utils {
    @JvmStatic
    fun int2dp(context: Context, value: Int): Int = (value * context.resources.displayMetrics.density + 0.5f).toInt()
}
