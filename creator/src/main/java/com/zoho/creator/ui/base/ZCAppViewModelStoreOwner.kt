/*
 * Gives one application's screens a shared ViewModelStore. A ViewModelProvider built with this
 * owner reuses that store, so screens that share the owner get the same model instances.
 */
package com.zoho.creator.ui.base

import android.app.Application
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.ui.base.viewmodel.ZCAppViewModel

/** Keeps the view models shared by the screens of one application. */
class ZCAppViewModelStoreOwner(private val application: Application, val zcApp: ZCApplication) : ViewModelStoreOwner,
    HasDefaultViewModelProviderFactory {

    override val viewModelStore: ViewModelStore = ViewModelStore()

    /** Builds [ZCAppViewModel] for this owner's application; other models take the Application. */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Only the exact class matches. A subclass of ZCAppViewModel goes to the Android
            // factory, which gives it the Application only.
            if (modelClass == ZCAppViewModel::class.java) {
                return ZCAppViewModel(application, zcApp) as T
            }
            return ViewModelProvider.AndroidViewModelFactory.getInstance(application).create(modelClass)
        }
    }
}
