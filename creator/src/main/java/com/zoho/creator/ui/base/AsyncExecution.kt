package com.zoho.creator.ui.base

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.viewmodel.BaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds the properties of one background call. The owner (a view model, fragment or activity)
 * is kept: a view model owner also receives the call's loading, success and error states.
 */
fun asyncProperties(owner: Any?, init: AsyncProperties.() -> Unit): AsyncProperties {
    return AsyncProperties(owner).apply(init)
}

/**
 * Runs [doInBackCode] off the main thread. Its loading, success and failure states go to the owner view
 * model's [BaseViewModel.asyncEvent] (where initViewModel shows them). A [ZCException] also goes
 * to [liveData] as a failure when one is given; the call then returns null.
 */
suspend fun <T> executeAsync(
    context: Context,
    asyncProperties: AsyncProperties,
    liveData: MutableLiveData<*>? = null,
    doInBackCode: suspend CoroutineScope.() -> T
): T? {
    val ownerModel = asyncProperties.owner as? BaseViewModel
    ownerModel?.postAsyncEvent(Resource.loading<Any?>(asyncProperties))
    return try {
        val result = withContext(Dispatchers.IO) { doInBackCode() }

        ownerModel?.postAsyncEvent(Resource.success<Any?>(result, asyncProperties))
        result
    } catch (exception: ZCException) {
        @Suppress("UNCHECKED_CAST")
        (liveData as MutableLiveData<Any?>?)?.postValue(Resource.failure<Any?>(exception, asyncProperties))
        ownerModel?.postAsyncEvent(Resource.failure<Any?>(exception, asyncProperties))
        null
    }
}

@JvmName("executeAsyncIn")
suspend fun <T> Context.executeAsync(
    asyncProperties: AsyncProperties,
    liveData: MutableLiveData<*>?,
    block: suspend CoroutineScope.() -> T
): T? = executeAsync(this, asyncProperties, liveData, block)
