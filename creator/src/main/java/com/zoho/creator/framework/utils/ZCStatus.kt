/*
 * Turns a ZCException's type into a ZCStatusCode for callers that report results by code. Five
 * exception types map to their own codes; a null exception or any other type returns the caller's
 * defaultCode.
 */
package com.zoho.creator.framework.utils

import com.zoho.creator.framework.exception.ZCException

/** What kind of failure a ZCException is, for callers that report results by code. */
enum class ZCStatusCode {
    NETWORK_ERROR, GENERAL_ERROR, LICENSE_ERROR, INVALID_DATA, INVALID_TICKET, UNKNOWN
}

object ZCStatus {
    @JvmStatic
    fun getStatusCode(exception: ZCException?, defaultCode: ZCStatusCode): ZCStatusCode {
        return when (exception?.type) {
            ZCException.NETWORK_ERROR -> ZCStatusCode.NETWORK_ERROR
            ZCException.GENERAL_ERROR -> ZCStatusCode.GENERAL_ERROR
            ZCException.LICENSE_ERROR -> ZCStatusCode.LICENSE_ERROR
            // ERROR_OCCURED is the one type that maps to a code with a different name,
            // INVALID_DATA.
            ZCException.ERROR_OCCURED -> ZCStatusCode.INVALID_DATA
            ZCException.INVALID_TICKET -> ZCStatusCode.INVALID_TICKET
            else -> defaultCode
        }
    }
}
