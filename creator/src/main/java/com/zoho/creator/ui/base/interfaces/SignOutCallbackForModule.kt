package com.zoho.creator.ui.base.interfaces

import android.content.Context
import com.zoho.creator.framework.user.ZOHOUser

/** A module's own clean-up when the user signs out. */
interface SignOutCallbackForModule {
    fun handleAppSignOut(context: Context, user: ZOHOUser?)

    fun afterAllModulesCleared(context: Context)
}
