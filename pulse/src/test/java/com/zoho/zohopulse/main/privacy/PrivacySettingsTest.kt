/*
 * Checks the privacy settings fragment, which the home activity shows in its own fragment
 * container. It covers the app-lock label read from preferences, the bundled terms page, and
 * closing the account against the test server. Closing is tried twice. It is first refused with
 * the server's reason, then accepted once the server's user data is changed. After that the API
 * answers 401.
 */
package com.zoho.zohopulse.main.privacy

import android.content.DialogInterface
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.PreferenceUtils
import com.zoho.zohopulse.commonUtils.constants.PreferenceConstants
import com.zoho.zohopulse.main.BaseActivity
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.startPulseServer
import com.zoho.zohopulse.volley.AppController
import com.zoho.zohopulse.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Settings from the home's drawer show the app lock and close the account; the terms open in a web view. */
@RunWith(RobolectricTestRunner::class)
class PrivacySettingsTest {
    @Test
    fun settingsShowAppLockAndOpenTheTerms() {
        val server = startPulseServer()
        val home = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        // The lock type is stored before the Settings entry is opened, so the fragment reads PIN
        // when it binds.
        PreferenceUtils.getAppPreference().edit().putString(PreferenceConstants.APP_LOCK_TYPE_PREFS, "PIN").apply()
        home.drawerFragment.entries.first { it.label == home.getString(R.string.settings) }.open()
        // Settings opens inside the home's fragment container, not as a new activity.
        val settings = home.supportFragmentManager.findFragmentById(R.id.fragment_container) as PrivacySettingsFragment
        assertEquals("PIN", settings.binding.appLockType.text.toString())
        assertEquals(View.VISIBLE, settings.binding.closeAccount.visibility)

        settings.binding.termsOfService.performClick()
        val terms = Robolectric.buildActivity(TermsOfServiceMHC::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val webView = terms.findViewById<WebView>(R.id.web_view)
        assertEquals("file:///android_asset/tos.html", shadowOf(webView).lastLoadedUrl)
        // Opening the asset fails the test if tos.html is not bundled with the app.
        terms.assets.open("tos.html").close()

        // the network's only admin is refused: the account stays open and the server's reason shows
        waitUntil { AppController.getInstance().currentScopeId == server.state.scopeId }
        settings.binding.closeAccount.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast()?.contains("only admin") == true }
        // On refusal, neither the home activity nor the server's account flag may change.
        assertFalse(home.isFinishing || server.state.accountClosed)

        // Marks user 1004 as scope admin on the server, under its lock. The same close request
        // then succeeds.
        synchronized(server.state) { server.state.users.getValue("1004").isScopeAdmin = true }
        settings.binding.closeAccount.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { home.isFinishing }
        assertEquals(home.getString(R.string.account_closed), ShadowToast.getTextOfLatestToast())
        // After closing, a fresh userDetails call through the app's Retrofit client gets 401.
        assertEquals(401, APIClient.getRetrofit().create(ApiInterface::class.java).userDetails().execute().code())
        server.stop()
    }

    @Test
    fun appLockTextFollowsThePreference() {
        // No server is started here. The fragment is shown directly, and nothing has stored a lock
        // type.
        val home = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val settings = PrivacySettingsFragment()
        home.showFragment(settings)
        assertEquals(home.getString(R.string.none), settings.binding.appLockType.text.toString())
        settings.binding.isPin = false
        // isPin is a binding variable, and the text changes on the next binding pass, hence the
        // wait.
        waitUntil { settings.binding.appLockType.text.toString() == home.getString(R.string.lock_password) }
    }
}
