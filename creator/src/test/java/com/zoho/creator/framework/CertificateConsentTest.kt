package com.zoho.creator.framework

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.interfaces.impl.SDKBuildConfigurationImpl
import com.zoho.creator.framework.network.CustomSocketFactory
import com.zoho.creator.framework.network.ssl.activities.SSLSecurityConsentActivity
import com.zoho.creator.framework.utils.ZOHOCreator
import creatorserver.CreatorServer
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** CF1: a server with a self-signed certificate is reached only after the user trusts it. */
@RunWith(RobolectricTestRunner::class)
class CertificateConsentTest {

    private fun selfSignedServer(): CreatorServer {
        val keyStore = KeyStore.getInstance("PKCS12")
        javaClass.getResourceAsStream("/creator-tls.p12").use { keyStore.load(it, "changeit".toCharArray()) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, "changeit".toCharArray()) }
        return CreatorServer.startTls(SSLContext.getInstance("TLS").apply { init(keyManagers.keyManagers, null, null) })
    }

    @Test
    fun cf1_tickAndContinueTrustsTheCertificate() {
        val plain = startCreatorServer()
        val tls = selfSignedServer()
        try {
            ZOHOCreator.setMobileInterface(RecordingMobileInterface {})
            ZOHOCreator.setBuildConfiguration(object : SDKBuildConfigurationImpl() {
                override val bypassSSLErrorWithConsent = true
            })
            ZOHOCreator.setCustomSocketFactoryIfRequired(true)
            val probe = "https://" + tls.domain + "/"
            val refused = try {
                runBlocking { ZOHOCreator.validateSSLForDomain(probe) }
                fail("an untrusted certificate must not be accepted")
                return
            } catch (e: ZCException) {
                e
            }
            val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            CustomSocketFactory.showConsentForInvalidSSLCertificateIfRequired(activity, refused, 1)
            val started = shadowOf(activity).nextStartedActivityForResult
            assertEquals(1, started.requestCode)
            val consent = Robolectric.buildActivity(SSLSecurityConsentActivity::class.java, started.intent).setup().get()
            val continueButton = consent.findViewById<Button>(R.id.ssl_security_consent_layout_continue_action_btn)
            assertFalse(continueButton.isEnabled)
            consent.findViewById<CheckBox>(R.id.ssl_security_consent_layout_confirm_checkbox).performClick()
            continueButton.performClick()
            assertEquals(Activity.RESULT_OK, shadowOf(consent).resultCode)
            assertTrue(consent.isFinishing)
            assertTrue(CustomSocketFactory.isDomainHaveUnTrustedSSLCertificate("127.0.0.1"))
            runBlocking { ZOHOCreator.validateSSLForDomain(probe) }
        } finally {
            ZOHOCreator.setBuildConfiguration(SDKBuildConfigurationImpl())
            tls.stop()
            plain.stop()
        }
    }
}
