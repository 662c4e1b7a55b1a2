package com.zoho.creator.ui.base

/** Gets an activity's back press first; true consumes it. */
interface CustomActivityCallbackListener {
    fun onBackPressed(): Boolean
}
