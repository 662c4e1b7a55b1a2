package com.zoho.creator.framework.network.ssl

import java.security.cert.X509Certificate

/** A host with the certificate chain it presented. */
class SSLCertificateHolder(val hostName: String, val certificateChain: Array<out X509Certificate>?)
