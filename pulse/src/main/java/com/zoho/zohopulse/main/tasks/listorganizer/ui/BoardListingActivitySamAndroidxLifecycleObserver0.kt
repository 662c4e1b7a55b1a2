/*
 * Wraps a (Any?) -> Unit function as a LiveData Observer and forwards each onChanged value to it.
 * Equality and hashCode come from the wrapped function, so two wrappers around the same function
 * are equal and hash alike.
 */
package com.zoho.zohopulse.main.tasks.listorganizer.ui

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

internal class BoardListingActivitySamAndroidxLifecycleObserver0(
    private val function: (Any?) -> Unit) : androidx.lifecycle.Observer<Any?>, FunctionAdapter {

    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun equals(other: Any?): Boolean {
        return other is Observer<*> &&
                other is FunctionAdapter &&
                getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }

    override fun getFunctionDelegate(): Function<*> = function
}
