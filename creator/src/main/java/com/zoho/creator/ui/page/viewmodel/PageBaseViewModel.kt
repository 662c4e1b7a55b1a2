/*
 * Base view model for pages, holding the shown component, a LiveData event that pairs a URL holder
 * with another app's sections, and a first-load flag.
 */
package com.zoho.creator.ui.page.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.OpenUrlValueHolder
import com.zoho.creator.ui.base.ViewModelEvent
import com.zoho.creator.ui.base.viewmodel.BaseViewModel

import kotlin.Pair

open class PageBaseViewModel(private val applicationInstance : Application) : BaseViewModel(applicationInstance) {
    lateinit var zcComponent : ZCComponent
    val otherAppSectionFetchEvent = MutableLiveData<ViewModelEvent<Pair<OpenUrlValueHolder, List<ZCSection>>>>()
    var isInitialLoadingDone = false

    /**
     * Guards reads of zcComponent, which throws if read before it is assigned.
     */
    fun isComponentAvailable(): Boolean {
        return this::zcComponent.isInitialized
    }
}
