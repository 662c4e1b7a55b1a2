package com.zoho.creator.a

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.network.CustomSocketFactory
import com.zoho.creator.framework.network.ssl.ZCCertificateException
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCToast
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The first screen of an on-premise server's app: the user types the server's address; its
 * certificate is checked (one this device does not trust goes to the consent screen, whose
 * Continue keeps it), its client details are read and kept where ZCAppConfiguration reads them
 * (urlRequirements.txt, the CreatorOnPremise preferences), and the splash signs in there.
 */
class SplashScreenForOnPremise : ZCBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen_for_on_premise)
        ZOHOCreator.setBuildConfiguration(OnPremiseBuildConfiguration)
        ZOHOCreator.setCustomSocketFactoryIfRequired(true)
        findViewById<View>(R.id.on_premise_next).setOnClickListener { connectToServer() }
    }

    private fun connectToServer() {
        val typedURL = findViewById<EditText>(R.id.on_premise_server_url).text.toString().trim()
        val serverURL = if (typedURL.startsWith("http://") || typedURL.startsWith("https://")) typedURL else "https://$typedURL"
        lifecycleScope.launch {
            try {
                val clientDetails = withContext(Dispatchers.IO) {
                    ZOHOCreator.validateSSLForDomain(serverURL)
                    ZOHOCreator.getOnPremiseClientDetails(serverURL)
                }
                keepServer(serverURL, clientDetails["Accounts_URL"].toString())
                ZCAppConfiguration.initializeAppConfigurationSettings(applicationContext)
                startActivity(Intent(this@SplashScreenForOnPremise, SplashScreen::class.java))
                finish()
            } catch (e: ZCException) {
                // A certificate this device does not trust is shown for consent; Continue tries again.
                if (e.cause?.cause is ZCCertificateException) {
                    CustomSocketFactory.showConsentForInvalidSSLCertificateIfRequired(this@SplashScreenForOnPremise, e, CERTIFICATE_CONSENT)
                } else {
                    ZCToast.makeText(this@SplashScreenForOnPremise, e.message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /** The server's settings as ZCAppConfiguration reads them: urlRequirements.txt's lines, and no portal. */
    private fun keepServer(serverURL: String, accountsURL: String) {
        val lines = listOf(serverURL.substringBefore("://"), serverURL.substringAfter("://").trimEnd('/'), accountsURL.substringAfter("://"),
            ZOHOCreator.getServiceName(), ZOHOCreator.getProperty("scope"), ZOHOCreator.getProperty("production"), "1")
        File(filesDir, "urlRequirements.txt").writeText(lines.joinToString("\n", postfix = "\n"))
        getSharedPreferences("CreatorOnPremise", Context.MODE_PRIVATE).edit().putBoolean("Is_Portal", false).commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CERTIFICATE_CONSENT && resultCode == Activity.RESULT_OK) {
            connectToServer()
        }
    }

    override fun onToggleOfflineAndOnlineMode(isOfflineMode: Boolean, isNetworkAvailable: Boolean) {}

    private companion object {
        const val CERTIFICATE_CONSENT = 1
    }
}
