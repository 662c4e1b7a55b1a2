package com.zoho.creator.ui.base.common

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zoho.creator.ui.base.ViewModelEvent

/**
 * A LiveData whose observers see only the values set after they started observing: a value set
 * before is not replayed to a new observer (one event, one delivery).
 */
open class EventLiveData<T> : MutableLiveData<T>() {

    private var version = 0

    override fun setValue(value: T?) {
        version++
        super.setValue(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val startVersion = version
        var seenVersion = startVersion
        super.observe(owner) { value ->
            if (version != seenVersion) {
                seenVersion = version
                observer.onChanged(value)
            }
        }
    }
}

/** Delivers each event's content once; an already handled event is skipped. */
@JvmName("observerEventOf")
fun <T> LiveData<ViewModelEvent<T>>.observerEvent(owner: LifecycleOwner, onEvent: (T) -> Unit) {
    observe(owner) { event ->
        event?.getContentIfNotHandled()?.let(onEvent)
    }
}

fun <T> observerEvent(liveData: LiveData<ViewModelEvent<T>>, owner: LifecycleOwner, onEvent: (T) -> Unit) {
    liveData.observerEvent(owner, onEvent)
}

/** Observes only the first value, then stops observing. */
fun <T> LiveData<T>.observerOnce(owner: LifecycleOwner, onChanged: (T) -> Unit) {
    observe(owner, object : Observer<T> {
        override fun onChanged(value: T) {
            removeObserver(this)
            onChanged(value)
        }
    })
}

fun <T> MutableList<T>.addIfNotExists(element: T): Boolean {
    if (contains(element)) {
        return false
    }
    return add(element)
}
