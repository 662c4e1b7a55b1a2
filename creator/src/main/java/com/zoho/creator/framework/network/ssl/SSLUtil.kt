package com.zoho.creator.framework.network.ssl

/**
 * State of the certificate consent screen: the hosts it was shown for, and the certificate
 * holders handed to it by key (a holder does not fit in an intent).
 */
internal object SSLUtil {
    private val consentScreenShown = HashMap<String, Boolean>()
    private val intentCache = HashMap<String, SSLCertificateHolder>()

    fun isConsentScreenShown(): HashMap<String, Boolean> = consentScreenShown

    fun addToIntentCache(key: String, holder: SSLCertificateHolder) {
        intentCache[key] = holder
    }

    fun getIntentDataFromCache(key: String): SSLCertificateHolder? = intentCache[key]

    /** The user trusts the host's certificate: it goes into the key store used from now on. */
    fun allowThisCertificate(holder: SSLCertificateHolder) {
        val chain = holder.certificateChain ?: return
        if (chain.isNotEmpty()) {
            TrustManagerUtil.addServerCertificateToKeyStore(holder.hostName, arrayOf(*chain))
        }
    }
}
