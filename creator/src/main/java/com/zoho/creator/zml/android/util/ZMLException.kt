package com.zoho.creator.zml.android.util

/** A ZML page that cannot be read or printed; exceptionMessage says what went wrong. */
class ZMLException(val exceptionMessage: String, cause: Throwable? = null) : Exception(exceptionMessage, cause)
