// A self-signed certificate for a stand-in server's loopback address, made by the JDK's keytool,
// and the TLS context that serves it: the meeting server stand-in serves HTTPS with one, the
// creator server stand-in its second (TLS) listener.
package selfsigned

import java.io.File
import java.security.KeyStore
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object SelfSignedCertificate {
    /** The key store server.p12 in [dir] (made there when missing): a key and its certificate for [address] under [alias]. */
    fun keyStore(dir: File, alias: String, address: String, password: String): KeyStore {
        val keyStoreFile = File(dir.apply { mkdirs() }, "server.p12")
        if (!keyStoreFile.exists()) {
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            val process = ProcessBuilder(
                keytool, "-genkeypair", "-alias", alias, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3",
                "-dname", "CN=$address", "-ext", "SAN=ip:$address", "-storetype", "PKCS12",
                "-keystore", keyStoreFile.path, "-storepass", password, "-keypass", password,
            ).redirectErrorStream(true).start()
            check(process.waitFor(60, TimeUnit.SECONDS) && process.exitValue() == 0) { process.inputStream.bufferedReader().readText() }
        }
        return KeyStore.getInstance("PKCS12").apply { keyStoreFile.inputStream().use { load(it, password.toCharArray()) } }
    }

    /** A server's TLS context presenting [keyStore]'s key. */
    fun serverContext(keyStore: KeyStore, password: String): SSLContext {
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password.toCharArray()) }.keyManagers
        // An engine made now sets up the JDK's TLS tables while its own providers answer: a run starts
        // the servers before the Android host, which puts its own TLS provider first.
        return SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }.also { it.createSSLEngine() }
    }
}
