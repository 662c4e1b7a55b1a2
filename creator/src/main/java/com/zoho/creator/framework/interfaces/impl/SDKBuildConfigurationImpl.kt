package com.zoho.creator.framework.interfaces.impl

import com.zoho.creator.framework.interfaces.BuildConfiguration

/** The SDK's own settings, used until the host sets its own: V2 API, logs written, no TLS bypass. */
open class SDKBuildConfigurationImpl : BuildConfiguration {
    override val userAgentPrefix: String = "ZCAndroidSDK"
    override val bypassSSLErrorWithConsent: Boolean = false
    override val isFormLogEnabled: Boolean = false

    override fun isV2API(): Boolean = true

    override fun isNewExportFlowEnabled(): Boolean = true

    override fun getAgentType(): String = "android"

    override fun getDisableWritingLogs(): Boolean = false
}
