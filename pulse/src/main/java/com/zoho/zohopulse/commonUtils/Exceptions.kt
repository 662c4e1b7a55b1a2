package com.zoho.zohopulse.commonUtils

/** An API answered with an empty list (reason, dev reason, error code). */
class EmptyListException(val reason: String, val devReason: String, val errorCode: Int) : Exception(reason)

/** An API answered result "failure" (reason, dev reason, error code). */
class FailureException(val reason: String, val devReason: String, val errorCode: Int) : Exception(reason)

/** No network when a call was about to be made. */
class NoConnectivityException : Exception("No network connectivity")
