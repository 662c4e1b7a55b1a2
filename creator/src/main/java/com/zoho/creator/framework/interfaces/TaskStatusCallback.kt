package com.zoho.creator.framework.interfaces

/** Told whether a task handed to the host (error report, feedback) went through. */
interface TaskStatusCallback {
    fun onSuccess()

    fun onFailure()
}
