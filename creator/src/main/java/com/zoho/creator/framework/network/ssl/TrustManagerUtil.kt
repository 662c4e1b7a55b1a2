/*
 * Keeps a key store of server certificates that a user chose to trust, each stored under its host
 * name, and builds the trust managers that consult it. getTrustManagers loads the store from its
 * file on first use. It then initialises one factory twice: with null to get the platform default,
 * and with the store to get the local manager. It wraps both in the API 24 or pre-24 wrapper.
 * Adding a certificate updates the store in memory, writes it to disk in the background and
 * reinitialises the default socket factory. Removal deletes both the file and the in-memory
 * entries. Lookups find nothing until a getTrustManagers call has succeeded, because keyStore is
 * assigned only there.
 */
package com.zoho.creator.framework.network.ssl

import android.os.Build
import android.util.Log

import com.zoho.creator.framework.network.CustomSocketFactory
import com.zoho.creator.framework.utils.ZCFileUtil

import java.io.FileInputStream
import java.io.FileOutputStream
import java.security.KeyStore
import java.security.cert.X509Certificate

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509ExtendedTrustManager
import javax.net.ssl.X509TrustManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal object TrustManagerUtil {

    /**
     * Launches run on Main and switch to IO for the file write.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)
    private var keyStore: KeyStore? = null
    
    fun getTrustManagers(hostName: String?): Array<out TrustManager>? {
        // The cached store is reused; only the first call reads the file.
        val tempKeyStore = keyStore ?: loadFromKeyStoreFile()
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(null as KeyStore?)
        // This must be taken before the second init, because init replaces the factory's trust
        // managers.
        val baseDefaultTrustManager = trustManagerFactory.trustManagers[0]
        trustManagerFactory.init(tempKeyStore)
        val localTrustManager = trustManagerFactory.trustManagers[0]
        if (baseDefaultTrustManager is X509TrustManager && localTrustManager is X509TrustManager) {
            val customTrustManager = when {
                // On API 24+ with an extended manager, the wrapper reads the host from the socket
                // or engine; otherwise the pre-24 variant is given hostName directly.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && baseDefaultTrustManager is X509ExtendedTrustManager -> CustomTrustManagerApi24(baseDefaultTrustManager, localTrustManager as X509ExtendedTrustManager)
                else -> CustomTrustManagerBelowApi24(baseDefaultTrustManager, localTrustManager, hostName)
            }
            // The loaded store is cached only when a wrapper was built.
            keyStore = tempKeyStore
            return arrayOf(customTrustManager)
        }
        // Null is returned when either manager is not an X509TrustManager.
        return null
    }

    fun isCertificateTrustedByUser(hostName: String): Boolean {
        // Returns false while no store has been loaded.
        return keyStore?.containsAlias(hostName) ?: false
    }
    
    fun addServerCertificateToKeyStore(hostName: String, certificateChain: Array<X509Certificate>) {
        // Only the leaf certificate is stored, so later matches compare against the leaf alone.
        val serverCertificate  = certificateChain[0]
        keyStore?.setCertificateEntry(hostName, serverCertificate)
        // The disk write is asynchronous, so the file can briefly lag behind the in-memory store
        // that the trust checks read.
        storeKeystoreInFile(keyStore!!)
        (HttpsURLConnection.getDefaultSSLSocketFactory() as CustomSocketFactory).reInitalizeDefaultSSLSocketFactory()
    }
    
    private fun storeKeystoreInFile(keyStore: KeyStore) {
        coroutineScope.launch {
            withContext(Dispatchers.IO) {
                // A failed write is only logged; the in-memory entry stays in effect for this
                // process.
                try {
                    val file = ZCFileUtil.getKeyStoreFile()
                    val stream = FileOutputStream(file)
                    keyStore.store(stream, "my_secret_key".toCharArray())
                    stream.close()
                }catch (exception: Exception){
                    Log.e("Trust Manager Util", exception.message ?: "")
                }
            }
        }
    }

    private fun loadFromKeyStoreFile(): KeyStore {
        val tempKeyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        val certificateFile = ZCFileUtil.getKeyStoreFile()
        // When no file exists, load(null, null) creates an empty store, which a KeyStore needs
        // before entries can be added.
        if (certificateFile.exists()) {
            FileInputStream(certificateFile).use { tempKeyStore.load(it, "my_secret_key".toCharArray()) }
        } else {
            tempKeyStore.load(null, null)
        }
        return tempKeyStore
    }
    
    fun removeAllCertificateFromKeyStore() {
        val file = ZCFileUtil.getKeyStoreFile()
        if (file.exists()) {
            // The consent record is cleared only when a stored file existed.
            SSLUtil.isConsentScreenShown().clear()
            file.delete()
        }
        // In-memory entries are removed as well, so the cached store stops trusting them at once;
        // nothing happens if no store was loaded.
        val enumeration = keyStore?.aliases()
        enumeration?.let{
            while (it.hasMoreElements()) {
                val entry = it.nextElement()
                keyStore?.deleteEntry(entry)
            }
        }
    }

    fun getServerCertificateForDomain(hostName: String): X509Certificate? {
        val certificate = keyStore?.getCertificate(hostName)
        // A missing alias or a non-X509 entry gives null, which never equals a presented
        // certificate.
        return if (certificate is X509Certificate) {
            certificate
        } else {
            null
        }
    }
    
    fun wrapExceptionAndThrowIt(hostName: String, certificateChain: Array<out X509Certificate>?, exception: Throwable) {
        // With no certificate to show, the original exception is rethrown; otherwise it is wrapped
        // with the host and the chain.
        if (certificateChain == null
                || certificateChain.isEmpty()) {
            throw exception
        } else {
            throw ZCCertificateException(SSLCertificateHolder(hostName, certificateChain),  exception)
        }
    }
}
