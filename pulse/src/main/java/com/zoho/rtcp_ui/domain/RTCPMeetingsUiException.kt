/*
 * Declares an exception subclass that has no message, cause or extra fields.
 */
package com.zoho.rtcp_ui.domain

class RTCPMeetingsUiException : Exception()
