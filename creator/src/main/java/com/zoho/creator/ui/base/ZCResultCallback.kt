package com.zoho.creator.ui.base

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.utils.ZCStatusCode

/** The outcome of loading an embedded component. */
interface ZCResultCallback {
    fun onSuccess()

    fun onError(errorCode: ZCStatusCode, exception: ZCException)
}
