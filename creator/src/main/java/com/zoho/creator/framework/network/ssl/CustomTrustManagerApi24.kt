/*
 * Decides whether to trust a server's certificate chain. It asks the platform's default trust
 * manager first and turns to a second manager, built over the locally stored key store, only when
 * the default rejects the chain. A server check passes this fallback only when the local manager
 * accepts the chain and the chain's leaf certificate equals the one stored for the peer host.
 * Client checks, the server check without a socket or engine, and the accepted issuers all go
 * straight to the default manager. A rejected chain with a known host goes through
 * TrustManagerUtil, so callers can receive the host and the chain; without a host the original
 * error is rethrown.
 */
package com.zoho.creator.framework.network.ssl

import java.net.Socket
import java.security.cert.X509Certificate

import javax.net.ssl.SSLEngine
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509ExtendedTrustManager

/**
 * Custom trust manager to check and intercept the untrusted certificate,
 * if any other errors occurs those errors is not intercepted
 * */
internal class CustomTrustManagerApi24(private val baseTrustManager: X509ExtendedTrustManager,
                                       private val localTrustManager: X509ExtendedTrustManager) : X509ExtendedTrustManager() {

    override fun checkClientTrusted(chain: Array<out X509Certificate>?, type: String?, socket: Socket?) {
        baseTrustManager.checkClientTrusted(chain, type, socket)
    }

    override fun checkClientTrusted(chain: Array<out X509Certificate>?, type: String?, engine: SSLEngine?) {
        baseTrustManager.checkClientTrusted(chain, type, engine)
    }

    override fun checkClientTrusted(chain: Array<out X509Certificate>?, type: String?) {
        baseTrustManager.checkClientTrusted(chain, type)
    }

    override fun checkServerTrusted(chain: Array<out X509Certificate>?, type: String?, socket: Socket?) {
        // The host comes from the handshake session, and only an SSLSocket has one; any other
        // socket leaves it null, so a failure is rethrown unchanged.
        var hostName: String? = null
        if (socket is SSLSocket){
            hostName = socket.handshakeSession.peerHost
        }
        try {
            baseTrustManager.checkServerTrusted(chain, type, socket)
        }catch (error: Throwable){
            if (hostName != null && hostName.isNotEmpty()) {
                val trustedLocally = try {
                    localTrustManager.checkServerTrusted(chain, type, socket)
                    // Passing the local manager alone is not enough: the leaf must also match the
                    // certificate stored under this exact host, so a certificate accepted for one
                    // host does not unlock another.
                    isCertificateStoredForHost(hostName, chain)
                }catch (exception: Exception){
                    false
                }
                if (!trustedLocally) {
                    TrustManagerUtil.wrapExceptionAndThrowIt(hostName, chain, error)
                }
            }else {
                throw error
            }
        }
    }

    override fun checkServerTrusted(chain: Array<out X509Certificate>?, type: String?, engine: SSLEngine?) {
        // A null engine or a missing handshake session gives a null host, which sends a rejection
        // to the plain rethrow below.
        val hostName = engine?.handshakeSession?.peerHost
        try {
            baseTrustManager.checkServerTrusted(chain, type, engine)
        } catch (error: Throwable) {
            if (hostName != null && hostName.isNotEmpty()) {
                val trustedLocally = try {
                    localTrustManager.checkServerTrusted(chain, type, engine)
                    isCertificateStoredForHost(hostName, chain)
                } catch (exception: Exception) {
                    false
                }
                if (!trustedLocally) {
                    TrustManagerUtil.wrapExceptionAndThrowIt(hostName, chain, error)
                }
            } else {
                throw error
            }
        }
    }

    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        baseTrustManager.checkServerTrusted(chain, authType)
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return baseTrustManager.acceptedIssuers
    }

    private fun isCertificateStoredForHost(hostName: String, chain: Array<out X509Certificate>?): Boolean {
        // A null or empty chain has no leaf to compare, so it is never trusted locally.
        val serverCertificate = chain?.firstOrNull() ?: return false
        // Certificate equality compares the encoded forms, so only the exact certificate the user
        // stored matches.
        return TrustManagerUtil.getServerCertificateForDomain(hostName) == serverCertificate
    }
}
