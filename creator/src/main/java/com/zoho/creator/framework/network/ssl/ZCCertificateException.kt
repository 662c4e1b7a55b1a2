package com.zoho.creator.framework.network.ssl

import java.security.cert.CertificateException

/**
 * Custom class to hold the throwable and server certificate details
 * @param certificateDetails - it holds the host name and certificate information
 * @param exception - it holds the exception details
 * */
class ZCCertificateException(internal val certificateDetails: SSLCertificateHolder, exception: Throwable) : CertificateException(exception.message ) {

    init {
        initCause(exception)
    }

    /**
     * Returning this skips stack capture. The cause set in init keeps the original trace.
     */
    override fun fillInStackTrace(): Throwable {
        return this
    }
}
