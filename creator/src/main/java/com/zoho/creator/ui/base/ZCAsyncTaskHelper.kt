package com.zoho.creator.ui.base

/** Lets a coroutine task's work see whether it was cancelled. */
interface ZCAsyncTaskHelper {
    val isCancelled: Boolean
}
