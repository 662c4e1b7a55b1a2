/*
 * Opens a private preferences file by name through the application instance, so it works only
 * after ZCreatorApplication.onCreate has set delegate.
 */
package com.zoho.creator.a

import android.content.Context
import android.content.SharedPreferences

object SharedPreferencesUtil {
    @JvmStatic
    fun getSharedPreferencesObj(name: String): SharedPreferences =
        ZCreatorApplication.delegate.getSharedPreferences(name, Context.MODE_PRIVATE)
}
