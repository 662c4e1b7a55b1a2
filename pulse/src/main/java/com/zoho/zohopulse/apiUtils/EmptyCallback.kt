/*
 * Signals an operation's success or failure, carrying no data.
 */
package com.zoho.zohopulse.apiUtils

interface EmptyCallback {
    fun onSuccess()
    fun onError()
}
