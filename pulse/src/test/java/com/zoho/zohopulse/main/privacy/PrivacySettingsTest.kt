package com.zoho.zohopulse.main.privacy

import android.view.View
import android.webkit.WebView
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.PreferenceUtils
import com.zoho.zohopulse.commonUtils.constants.PreferenceConstants
import com.zoho.zohopulse.main.BaseActivity
import com.zoho.zohopulse.startPulseServer
import com.zoho.zohopulse.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** PA24 and PA7: settings from the home's drawer show the app lock; the terms open in a web view. */
@RunWith(RobolectricTestRunner::class)
class PrivacySettingsTest {
    @Test
    fun settingsShowAppLockAndOpenTheTerms() {
        val server = startPulseServer()
        val home = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        PreferenceUtils.getAppPreference().edit().putString(PreferenceConstants.APP_LOCK_TYPE_PREFS, "PIN").apply()
        home.drawerFragment.entries.first { it.label == home.getString(R.string.settings) }.open()
        val settings = home.supportFragmentManager.findFragmentById(R.id.fragment_container) as PrivacySettingsFragment
        assertEquals("PIN", settings.binding.appLockType.text.toString())
        assertEquals(View.VISIBLE, settings.binding.closeAccount.visibility)

        settings.binding.termsOfService.performClick()
        val terms = Robolectric.buildActivity(TermsOfServiceMHC::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val webView = terms.findViewById<WebView>(R.id.web_view)
        assertEquals("file:///android_asset/tos.html", shadowOf(webView).lastLoadedUrl)
        terms.assets.open("tos.html").close()
        server.stop()
    }

    @Test
    fun appLockTextFollowsThePreference() {
        val home = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val settings = PrivacySettingsFragment()
        home.showFragment(settings)
        assertEquals(home.getString(R.string.none), settings.binding.appLockType.text.toString())
        settings.binding.isPin = false
        waitUntil { settings.binding.appLockType.text.toString() == home.getString(R.string.lock_password) }
    }
}
