package com.zoho.creator.framework.network.ssl

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSession

/** The wrapped verifier's host check, except that a host whose certificate the user trusted passes. */
internal class CustomHostNameVerifier(private val delegate: HostnameVerifier) : HostnameVerifier {
    override fun verify(hostname: String?, session: SSLSession?): Boolean {
        if (hostname != null && TrustManagerUtil.isCertificateTrustedByUser(hostname)) {
            return true
        }
        return delegate.verify(hostname, session)
    }
}
