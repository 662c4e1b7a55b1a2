package com.zoho.creator.framework.network.ssl

import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

/**
 * Before API 24 the host is known up front: the platform's trust decides, and a chain it rejects
 * passes only when the user trusted that host's certificate.
 */
internal class CustomTrustManagerBelowApi24(
    private val defaultTrustManager: X509TrustManager,
    private val localTrustManager: X509TrustManager,
    private val hostName: String?
) : X509TrustManager {

    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        defaultTrustManager.checkClientTrusted(chain, authType)
    }

    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        try {
            defaultTrustManager.checkServerTrusted(chain, authType)
        } catch (error: CertificateException) {
            try {
                localTrustManager.checkServerTrusted(chain, authType)
            } catch (localError: CertificateException) {
                TrustManagerUtil.wrapExceptionAndThrowIt(hostName ?: "", chain, error)
            }
        }
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> = defaultTrustManager.acceptedIssuers
}
