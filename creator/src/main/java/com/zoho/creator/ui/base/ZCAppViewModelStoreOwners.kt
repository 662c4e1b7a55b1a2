/*
 * Caches one ViewModelStoreOwner per app key for the life of the process, so screens asking for
 * the same app share view models. The key joins owner, link name and environment, plus the demo
 * user for low-profile lookups. Invalidation clears and replaces a cached store only when its app
 * differs from the one passed.
 */
package com.zoho.creator.ui.base

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.zoho.creator.framework.model.ZCApplication

object ZCAppViewModelStoreOwners {

    /**
     * Entries leave this map only through invalidation.
     */
    private val viewModelStoreMap = HashMap<String, ViewModelStoreOwner>()

    fun of(context: Context, zcApp: ZCApplication, invalidateOldViewModels: Boolean = false): ViewModelProvider {
        return of(context, zcApp, invalidateOldViewModels, false)
    }

    fun of(context: Context, zcApp: ZCApplication, invalidateOldViewModels: Boolean, needLowProfile: Boolean): ViewModelProvider {
        val key = getKey(zcApp, needLowProfile)
        var viewModelStoreOwner = viewModelStoreMap[key] as ZCAppViewModelStoreOwner?
        if (invalidateOldViewModels) {
            // The key matches but the stored ZCApplication is not equal to the given one, so its
            // view models are cleared before a fresh owner is made.
            if (viewModelStoreOwner != null && zcApp != viewModelStoreOwner.zcApp) {
                viewModelStoreMap.remove(key)?.viewModelStore?.clear()
                viewModelStoreOwner = null
            }
        }
        if (viewModelStoreOwner == null) {
            // The owner is built with the application context rather than the caller's context.
            viewModelStoreOwner = ZCAppViewModelStoreOwner(context.applicationContext as Application, zcApp)
            viewModelStoreMap[key] = viewModelStoreOwner
        }
        return ViewModelProvider(viewModelStoreOwner)
    }

    // Low-profile keys are additionally scoped to the current demo user
    private fun getKey(application: ZCApplication, needLowProfile: Boolean = false): String {
        return if (needLowProfile) {
            // For example, owner o, link l, environment E and no demo user give
            // o@zc_sep@l@zc_sep@E@zc_sep@KEY_ADMIN.
            application.appOwner + "@zc_sep@" + application.appLinkName + "@zc_sep@" + application.currentEnvironment.name + "@zc_sep@" + (application.currentDemoUser?.id ?: "KEY_ADMIN")
        } else application.appOwner + "@zc_sep@" + application.appLinkName + "@zc_sep@" + application.currentEnvironment.name
    }
}
