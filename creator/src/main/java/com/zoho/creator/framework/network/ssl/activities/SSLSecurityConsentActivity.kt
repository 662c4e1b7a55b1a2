/*
 * Shows a consent screen for a server whose certificate failed validation. Callers get the launch
 * intent from the companion functions, which store the certificate holder in SSLUtil's intent
 * cache under a timestamp key and put only that key in the intent. onCreate reads the key back,
 * looks up the holder and closes at once if none is found. The user must tick the checkbox to
 * enable Continue, which allows the certificate, marks the host as consented, notifies the mobile
 * interface and returns RESULT_OK. The secondary button signs a logged-in user out and otherwise
 * just closes.
 */
package com.zoho.creator.framework.network.ssl.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.framework.R
import com.zoho.creator.framework.network.ssl.SSLCertificateHolder
import com.zoho.creator.framework.network.ssl.SSLUtil
import com.zoho.creator.framework.network.ssl.ZCCertificateException
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator

class SSLSecurityConsentActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The light status bar flag exists only from API 23, so both window tweaks are skipped on
        // older devices and the theme's defaults stay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

            window.statusBarColor = Color.parseColor("#F7F9FA");
        }
        setContentView(R.layout.activity_ssl_security_consent_layout)
        val uniqueKey = intent.getStringExtra("EXCEPTION_UNIQUE_KEY")
        // A missing extra falls back to the key "-1". Any key with no cached holder closes the
        // screen below, since every view set-up after this needs the certificate details.
        val certificateHolder = SSLUtil.getIntentDataFromCache(uniqueKey ?: "-1")
        if (certificateHolder == null) {
            finish()
            return
        }
        val sslSecurityConsentActivityMsg =
            findViewById<TextView>(R.id.ssl_security_consent_layout_message)
        val sslSecurityConsentActivityLearnMoreMsg =
            findViewById<TextView>(R.id.ssl_security_consent_layout_learn_more_message)
        val sslSecurityConsentActivityConfirmChkBox =
            findViewById<CheckBox>(R.id.ssl_security_consent_layout_confirm_checkbox)
        val sslSecurityConsentActivityContinueActionBtn =
            findViewById<Button>(R.id.ssl_security_consent_layout_continue_action_btn)
        val sslSecurityConsentActivitySecondaryActionBtn =
            findViewById<Button>(R.id.ssl_security_consent_layout_secondary_action_btn)
        // Only signed-in users get the sign-out label; otherwise the label from the layout stays.
        if (ZOHOUser.isUserLoggedIn()) {
            sslSecurityConsentActivitySecondaryActionBtn.text =
                resources.getString(R.string.framework_ui_label_signout)
        }
        val stringBuilder =
            SpannableStringBuilder(
                resources.getString(
                    R.string.network_ssl_security_consent_message,
                    "https://${certificateHolder.hostName}"
                )
            )
        // Bold the full host URL inside the message
        val startIndex = stringBuilder.indexOf("https://")
        val endIndex = stringBuilder.indexOf(
            certificateHolder.hostName,
            startIndex
        ) + certificateHolder.hostName.length
        stringBuilder.setSpan(
            StyleSpan(Typeface.BOLD),
            startIndex,
            endIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        sslSecurityConsentActivityMsg.text = stringBuilder
        sslSecurityConsentActivityLearnMoreMsg.setOnClickListener {
            ZOHOCreator.getMobileInterface()
                ?.openUrlInBrowser(this, "https://docs.example/help/on-premise/mobile-app.html#security_alert")
        }
        // Continue is usable only while the box is ticked; its state before the first toggle comes
        // from the layout.
        sslSecurityConsentActivityConfirmChkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            sslSecurityConsentActivityContinueActionBtn.isEnabled =
                isChecked
        }
        sslSecurityConsentActivityContinueActionBtn.setOnClickListener {
            SSLUtil.allowThisCertificate(certificateHolder)
            // Marks this host as having been through consent, in the per-host map returned by
            // SSLUtil.
            SSLUtil.isConsentScreenShown()[certificateHolder.hostName] = true
            ZOHOCreator.getMobileInterface()?.notifyConsentScreenShownToUserForSSLError(this)
            setResult(Activity.RESULT_OK)
            finish()
        }
        // When no user is logged in, the screen finishes without setResult, so the caller sees
        // RESULT_CANCELED.
        sslSecurityConsentActivitySecondaryActionBtn.setOnClickListener {
            if (ZOHOUser.isUserLoggedIn()) {
                ZOHOCreator.getMobileInterface()?.signOutFromApp(this)
            } else {
                finish()
            }
        }
    }

    companion object {
        internal fun getIntentForException(
            context: Context,
            certificateException: ZCCertificateException
        ): Intent {
            // The holder goes into the cache rather than the intent, and onCreate reads it back
            // with this timestamp key.
            val uniqueKey = System.currentTimeMillis().toString()
            SSLUtil.addToIntentCache(uniqueKey, certificateException.certificateDetails)
            val intent = Intent(context, SSLSecurityConsentActivity::class.java)
            intent.putExtra("EXCEPTION_UNIQUE_KEY", uniqueKey)
            return intent
        }

        /**
         * Same as getIntentForException, but caches a holder the caller has already built.
         */
        internal fun getIntentForCertificateHolder(
            context: Context,
            sslCertificateHolder: SSLCertificateHolder
        ): Intent {
            val uniqueKey = System.currentTimeMillis().toString()
            SSLUtil.addToIntentCache(uniqueKey, sslCertificateHolder)
            val intent = Intent(context, SSLSecurityConsentActivity::class.java)
            intent.putExtra("EXCEPTION_UNIQUE_KEY", uniqueKey)
            return intent
        }
    }
}
