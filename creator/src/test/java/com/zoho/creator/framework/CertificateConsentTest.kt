/*
 * Starts a TLS CreatorServer with a key store loaded from a test resource. It then enters that
 * server's domain on the on-premise start screen and checks that SSLSecurityConsentActivity opens
 * instead of a connection. The consent screen's continue button stays disabled until its checkbox
 * is ticked. Continuing returns RESULT_OK, and once that result is handed back, the start screen
 * finishes and starts SplashScreen. The finally block restores a default SDKBuildConfigurationImpl
 * and stops the server even when an assertion fails.
 */
package com.zoho.creator.framework

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import com.zoho.creator.a.SplashScreen
import com.zoho.creator.a.SplashScreenForOnPremise
import com.zoho.creator.a.awaitMain
import com.zoho.creator.a.restartAppProcess
import com.zoho.creator.framework.interfaces.impl.SDKBuildConfigurationImpl
import com.zoho.creator.framework.network.CustomSocketFactory
import com.zoho.creator.framework.network.ssl.activities.SSLSecurityConsentActivity
import com.zoho.creator.framework.utils.ZOHOCreator
import creatorserver.CreatorServer
import java.security.KeyStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import selfsigned.SelfSignedCertificate

/** A server with a self-signed certificate is reached only after the user trusts it (the on-premise start). */
@RunWith(RobolectricTestRunner::class)
class CertificateConsentTest {

    /**
     * The key store is PKCS12, and the same password opens both the store and the server's key
     * inside it.
     */
    private fun selfSignedServer(): CreatorServer {
        val keyStore = KeyStore.getInstance("PKCS12")
        javaClass.getResourceAsStream("/creator-tls.p12").use { keyStore.load(it, "changeit".toCharArray()) }
        return CreatorServer.startTls(SelfSignedCertificate.serverContext(keyStore, "changeit"))
    }

    @Test
    fun tickAndContinueTrustsTheCertificate() {
        val tls = selfSignedServer()
        try {
            // A restarted process lets the on-premise start screen run from a fresh state.
            restartAppProcess()
            val start = Robolectric.buildActivity(SplashScreenForOnPremise::class.java).setup().get()
            start.findViewById<EditText>(com.zoho.creator.a.R.id.on_premise_server_url).setText(tls.domain)
            start.findViewById<Button>(com.zoho.creator.a.R.id.on_premise_next).performClick()
            // The consent screen is started for a result, so the start screen gets the user's
            // answer back.
            awaitMain { shadowOf(start).peekNextStartedActivityForResult() != null }
            val started = shadowOf(start).nextStartedActivityForResult
            assertEquals(SSLSecurityConsentActivity::class.java.name, started.intent.component!!.className)
            val consent = Robolectric.buildActivity(SSLSecurityConsentActivity::class.java, started.intent).setup().get()
            val continueButton = consent.findViewById<Button>(R.id.ssl_security_consent_layout_continue_action_btn)
            assertFalse(continueButton.isEnabled)
            // Until the user consents, the start screen stays open.
            assertFalse(start.isFinishing)
            consent.findViewById<CheckBox>(R.id.ssl_security_consent_layout_confirm_checkbox).performClick()
            continueButton.performClick()
            assertEquals(Activity.RESULT_OK, shadowOf(consent).resultCode)
            assertTrue(consent.isFinishing)
            // The local test server's address is now recorded as a domain with an untrusted
            // certificate.
            assertTrue(CustomSocketFactory.isDomainHaveUnTrustedSSLCertificate("127.0.0.1"))
            // Back at the start, the trusted server's details are read and the splash signs in there.
            shadowOf(start).receiveResult(started.intent, Activity.RESULT_OK, null)
            awaitMain { start.isFinishing }
            assertEquals(SplashScreen::class.java.name, shadowOf(start).nextStartedActivity.component!!.className)
        } finally {
            // Restores a default build configuration, so later tests do not inherit one set during
            // this flow.
            ZOHOCreator.setBuildConfiguration(SDKBuildConfigurationImpl())
            tls.stop()
        }
    }
}
