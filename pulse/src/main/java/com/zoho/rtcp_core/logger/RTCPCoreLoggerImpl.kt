package com.zoho.rtcp_core.logger

/**
 * The media layer's logger; a host may set one, none is set by default.
 */
object RTCPCoreLoggerImpl {
    var logger: ((String) -> Unit)? = null
}
