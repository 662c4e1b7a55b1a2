/*
 * Instantiates any requested view model by reflection through its public constructor that takes
 * only an Application; a class without one makes getConstructor throw NoSuchMethodException.
 */
package com.zoho.creator.ui.page.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Builds the page view models, which take the Application. */
class PageViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return modelClass.getConstructor(Application::class.java).newInstance(application) as T
    }
}
