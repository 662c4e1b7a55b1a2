package com.zoho.creator.ui.base.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ViewModelEvent
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.Resource

/**
 * Base of the screens' view models. [asyncEvent] carries the states of the background calls made
 * with this model as owner; ZCBaseUtilKt.initViewModel turns them into loaders and error pages.
 */
open class BaseViewModel(application: Application) : AndroidViewModel(application) {

    val asyncEvent = MutableLiveData<ViewModelEvent<Resource<Any?>>>()

    /** The state of the screen: the last state of its background calls. */
    val screenResource = MutableLiveData<Resource<*>>()

    fun postAsyncEvent(resource: Resource<Any?>) {
        screenResource.postValue(resource)
        asyncEvent.postValue(ViewModelEvent(resource))
    }


    fun asyncProperties(init: AsyncProperties.() -> Unit): AsyncProperties {
        return com.zoho.creator.ui.base.asyncProperties(this, init)
    }
}
