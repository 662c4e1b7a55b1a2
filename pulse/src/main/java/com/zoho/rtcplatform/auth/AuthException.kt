/*
 * Authentication failure carrying a message and an optional underlying cause.
 */
package com.zoho.rtcplatform.auth

class AuthException(message: String?, cause: Throwable? = null) : Exception(message, cause)
