/*
 * Hands back the app's private preferences file, named by PreferenceConstants.PREFS_FILE_NAME and
 * opened through the AppController instance on each call.
 */
package com.zoho.zohopulse.commonUtils

import android.content.Context
import android.content.SharedPreferences
import com.zoho.zohopulse.commonUtils.constants.PreferenceConstants
import com.zoho.zohopulse.volley.AppController

object PreferenceUtils {
    @JvmStatic
    fun getAppPreference(): SharedPreferences =
        AppController.getInstance().getSharedPreferences(PreferenceConstants.PREFS_FILE_NAME, Context.MODE_PRIVATE)
}
