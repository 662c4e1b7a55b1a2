/*
 * Supplies TLS sockets whose enabled protocols are narrowed, where supported, to TLSv1.3 plus the
 * best of TLSv1.2, TLSv1.1 or TLSv1, and offers helpers that open a certificate consent screen.
 * Construction picks the wrapped factory. With the build flag bypassSSLErrorWithConsent set, it
 * installs a CustomHostNameVerifier and builds a TLS context from TrustManagerUtil's trust
 * managers for the host. Otherwise it uses a TLS context with default trust material. Every
 * createSocket overload delegates to that wrapped factory and passes the result through
 * enableTLSOnSocket, which shares one protocol list across all instances.
 * reInitalizeDefaultSSLSocketFactory swaps the wrapped factory for later sockets.
 */
package com.zoho.creator.framework.network

import android.annotation.SuppressLint

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.network.ssl.CustomHostNameVerifier
import com.zoho.creator.framework.network.ssl.SSLCertificateHolder
import com.zoho.creator.framework.network.ssl.SSLUtil
import com.zoho.creator.framework.network.ssl.TrustManagerUtil
import com.zoho.creator.framework.network.ssl.ZCCertificateException
import com.zoho.creator.framework.network.ssl.activities.SSLSecurityConsentActivity
import com.zoho.creator.framework.utils.ZOHOCreator

import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.net.UnknownHostException
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager

class CustomSocketFactory @SuppressLint("TrulyRandom")
@Throws(NoSuchAlgorithmException::class, KeyManagementException::class)
constructor(hostName: String?) : SSLSocketFactory() {
    /**
     * Receives every socket creation and cipher suite query; after construction it is reassigned
     * only by reInitalizeDefaultSSLSocketFactory.
     */
    private var internalSSLSocketFactory: SSLSocketFactory
    /**
     * Holds the first trust manager from the most recent getSSLSocketFactory call, or null when
     * TrustManagerUtil returned none.
     */
    private var trustManager: TrustManager? = null

    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    constructor() : this(null)

    init {
        if (ZOHOCreator.buildConfiguration.bypassSSLErrorWithConsent) {
            // The current process-wide default verifier is wrapped, and the wrapper replaces it
            // for every HttpsURLConnection in the process, not just for sockets from this factory.
            val hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
            HttpsURLConnection
                    .setDefaultHostnameVerifier(CustomHostNameVerifier(hostnameVerifier))
            internalSSLSocketFactory = getSSLSocketFactory(hostName)
        } else {
            val sslContext = SSLContext.getInstance("TLS")
            // Null arguments make the context use the platform's default key managers, trust
            // managers and random source.
            sslContext.init(null, null, null)
            internalSSLSocketFactory = sslContext.socketFactory
        }
    }

    // Picks the highest supported TLS version once and applies it to every created socket
    private fun enableTLSOnSocket(socket: Socket?): Socket? {
        // Null results and non-SSL sockets are returned untouched.
        if (socket != null && socket is SSLSocket) {
            val protocols = socket.supportedProtocols
            // The list is computed from the first SSL socket seen in the process and reused for
            // every later socket from any instance, because enabledProtocols lives in the
            // companion object.
            if (enabledProtocols == null) {
                val protocolList = ArrayList<String>(3)
                var isTLSv12Supported = false
                var isTLSv11Supported = false
                var isTLSv1Supported = false
                var isTLSv13Supported = false
                for (s in protocols) {
                    when (s) {
                        "TLSv1.3" -> isTLSv13Supported = true
                        "TLSv1.1" -> isTLSv11Supported = true
                        "TLSv1.2" -> isTLSv12Supported = true
                        "TLSv1" -> isTLSv1Supported = true
                    }
                }
                // TLSv1.3 is enabled when supported, plus one version of the other three. If none is
                // supported, the list stays empty.
                if (isTLSv13Supported) {
                    protocolList.add("TLSv1.3")
                }
                // Example: supported [TLSv1, TLSv1.1, TLSv1.2, TLSv1.3] gives [TLSv1.3, TLSv1.2],
                // while supported [TLSv1, TLSv1.1] gives [TLSv1.1].
                if (isTLSv12Supported) {
                    protocolList.add("TLSv1.2")
                } else if (isTLSv11Supported) {
                    protocolList.add("TLSv1.1")
                } else if (isTLSv1Supported) {
                    protocolList.add("TLSv1")
                }
                // Either report is made only on the pass that computes the list, and a null
                // mobileInterface skips it.
                if (isTLSv12Supported) {
                    ZOHOCreator.mobileInterface?.changePreferenceIfSSLVersionUpgraded(isTLSv12Supported)
                } else {
                    ZOHOCreator.mobileInterface?.addNonFatelExceptionOnlyOnceForSSLVersion(protocols)
                }
                enabledProtocols = protocolList.toTypedArray()
            }
            // It is non-null here because the block above assigns it whenever it was null; an
            // empty list leaves the socket's own enabled protocols unchanged.
            enabledProtocols!!.let {
                if (it.isNotEmpty()) {
                    socket.enabledProtocols = it
                }
            }
        }
        return socket
    }

    /**
     * Cipher suites come from whichever wrapped factory is current, so they can change after
     * reinitialisation.
     */
    override fun getDefaultCipherSuites(): Array<String> {
        return internalSSLSocketFactory.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return internalSSLSocketFactory.supportedCipherSuites
    }

    @Throws(IOException::class)
    override fun createSocket(): Socket? {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket())
    }

    @Throws(IOException::class)
    override fun createSocket(socket: Socket, host: String, port: Int, autoClose: Boolean): Socket? {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(socket, host, port, autoClose))
    }

    @Throws(IOException::class, UnknownHostException::class)
    override fun createSocket(host: String, port: Int): Socket? {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port))
    }

    @Throws(IOException::class, UnknownHostException::class)
    override fun createSocket(host: String, port: Int, inetAddress: InetAddress, localPort: Int): Socket? {
        return enableTLSOnSocket(
                internalSSLSocketFactory.createSocket(
                        host,
                        port,
                        inetAddress,
                        localPort
                )
        )
    }

    @Throws(IOException::class)
    override fun createSocket(inetAddress: InetAddress, port: Int): Socket? {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(inetAddress, port))
    }

    @Throws(IOException::class)
    override fun createSocket(inetAddress: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket? {
        return enableTLSOnSocket(
                internalSSLSocketFactory.createSocket(
                        inetAddress,
                        port,
                        localAddress,
                        localPort
                )
        )
    }

    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    internal fun reInitalizeDefaultSSLSocketFactory() {
        // Uses the trust-manager path with no host name even when bypassSSLErrorWithConsent is
        // off; only sockets created afterwards use the new factory, and trustManager is
        // overwritten.
        internalSSLSocketFactory = getSSLSocketFactory(null)
    }

    @SuppressLint("TrulyRandom")
    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    private fun getSSLSocketFactory(hostName: String?): SSLSocketFactory {
        val trustManagers = TrustManagerUtil.getTrustManagers(hostName)
        // Only the first entry is kept, and a null array leaves trustManager null.
        trustManager = if (trustManagers == null) null else trustManagers[0]
        val sslContext = SSLContext.getInstance("TLS")
        // A null trust manager array makes the context fall back to the platform's default trust
        // managers.
        sslContext.init(null, trustManagers, null)
        return sslContext.socketFactory
    }

    companion object {
        /**
         * Stays null until the first SSL socket passes through enableTLSOnSocket.
         */
        private var enabledProtocols: Array<String>? = null

        fun isDomainHaveUnTrustedSSLCertificate(hostName: String): Boolean {
            // The answer comes straight from TrustManagerUtil.isCertificateTrustedByUser for the
            // host, with no further checks.
            return TrustManagerUtil.isCertificateTrustedByUser(hostName)
        }

        fun showConsentForInvalidSSLCertificateIfRequired(activity: AppCompatActivity, exception: ZCException, requestCode: Int) {
            // The certificate exception is sought first as the cause of the cause, then as the
            // direct cause. For example, a ZCException caused by an IOException caused by a
            // ZCCertificateException matches the first lookup; if neither matches, no screen
            // opens.
            val zcCertificateException =
                    exception.cause?.cause as? ZCCertificateException
                            ?: exception.cause as? ZCCertificateException
            if (zcCertificateException != null) {
                val consentIntent = SSLSecurityConsentActivity.getIntentForException(
                        activity,
                        zcCertificateException
                )
                // The consent outcome arrives in the activity's onActivityResult under
                // requestCode.
                activity.startActivityForResult(consentIntent, requestCode)
            }
        }

        @Throws(KeyStoreException::class)
        fun showConsentForInvalidSSLCertificateForDomain(activity: AppCompatActivity, fragment: Fragment?, hostName: String, requestCode: Int): Boolean {
            // Without a stored server certificate for the host, nothing is shown and false is
            // returned.
            val certificate = TrustManagerUtil.getServerCertificateForDomain(hostName) ?: return false
            // A host missing from the shown-consent map counts as not yet shown.
            if (SSLUtil.isConsentScreenShown()[hostName] != true) {
                val mobileInterface = ZOHOCreator.mobileInterface
                // With no mobileInterface the screen is shown; otherwise mobileInterface decides
                // for this activity.
                if (mobileInterface == null || mobileInterface.isConsentShouldShownToUserForSSLError(activity)) {
                    val consentIntent = SSLSecurityConsentActivity.getIntentForCertificateHolder(
                            activity,
                            SSLCertificateHolder(hostName, arrayOf(certificate))
                    )
                    // When a fragment is given, the result goes to its onActivityResult instead of
                    // the activity's.
                    if (fragment != null) {
                        fragment.startActivityForResult(consentIntent, requestCode)
                    } else {
                        activity.startActivityForResult(consentIntent, requestCode)
                    }
                    // True means the consent screen was launched; every other path returns false.
                    return true
                }
            }
            return false
        }
    }

}
