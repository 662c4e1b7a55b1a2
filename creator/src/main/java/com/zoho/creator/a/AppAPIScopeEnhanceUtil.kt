package com.zoho.creator.a

import android.content.Context

object AppAPIScopeEnhanceUtil {

    /** A sign-in from before the current scopes were asked for (CreatorOAuthUtil.setLoginComplete) needs its token enhanced. */
    @JvmStatic
    fun isEnhancementRequired(context: Context): Boolean {
        return !context.getSharedPreferences("Login", Context.MODE_PRIVATE).getBoolean("IS_LOGGED_IN_WITH_V2_API_SCOPES", false)
    }
}
