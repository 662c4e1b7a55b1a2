package com.zoho.creator.framework.interfaces

/** What the host build decides for the SDK: API version, user agent, logging and TLS consent. */
interface BuildConfiguration {
    val userAgentPrefix: String
    val bypassSSLErrorWithConsent: Boolean
    val isFormLogEnabled: Boolean

    fun isV2API(): Boolean

    fun isNewExportFlowEnabled(): Boolean

    fun getAgentType(): String

    fun getDisableWritingLogs(): Boolean
}
