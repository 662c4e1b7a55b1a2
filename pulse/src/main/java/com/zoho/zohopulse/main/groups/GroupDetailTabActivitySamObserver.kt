/*
 * Adapts a lambda into a LiveData Observer that passes each new value straight to it; equality and
 * hashing follow the wrapped function.
 */
package com.zoho.zohopulse.main.groups

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

class GroupDetailTabActivitySamObserver internal constructor(private val function: (Any?) -> Unit)
    : Observer<Any?>, FunctionAdapter
{

    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        // Two wrappers around the same function compare equal and share a hash code.
        return other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }

    override fun onChanged(value: Any?) {
        function(value)
    }



}
