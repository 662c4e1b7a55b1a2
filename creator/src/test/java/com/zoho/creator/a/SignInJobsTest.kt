/*
 * Exercises the sign-in flows under Robolectric against a CreatorServer that each test starts and
 * stopServer stops. It covers OAuth sign-in and sign-out through the provider and
 * OAuthHelperImplementation, the screen shown when there are too many sessions, and the passcode
 * lock. The lock's failed-attempt counter lives in the default shared preferences. It also covers
 * sign-out from the settings tab, which clears favorites, recently accessed components and the app
 * filter preference. Screens are built from intents and driven by clicks or by touch events
 * dispatched to the window. Each test checks the started activity, the result code or the stored
 * state.
 */
package com.zoho.creator.a

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.github.orangegangsters.lollipin.lib.managers.AppLock
import com.github.orangegangsters.lollipin.lib.managers.LockManager
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.ZOHOCreator
import creatorserver.CreatorServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Tokens, too many sessions, the passcode lock, sign-out. */
@RunWith(RobolectricTestRunner::class)
class SignInJobsTest {
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Each test assigns this first, because stopServer reads it afterwards.
     */
    private lateinit var server: CreatorServer

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun theSignedInAccountsTokenReachesTheServerAndSigningOutDropsIt() {
        server = startAppServer()
        signInAs("jane")
        val provider = CreatorOAuthUtil.getOAuthProvider()
        assertTrue(provider.isUserSignedIn(context))
        // With a token, the workspace list comes back. The names are sorted so the order does not
        // matter.
        val workspaces = runBlocking { ZOHOCreator.getWorkSpaceList(ZOHOCreator.getZohoUser(false)!!, false) }!!
        assertEquals(listOf("jane", "team"), workspaces.workSpaceList.map { it.name }.sorted())

        (ZOHOCreator.getZCOAuthHelper() as OAuthHelperImplementation).checkAndLogout()
        assertFalse(provider.isUserSignedIn(context))
        // fail throws an AssertionError, which the ZCException catch does not catch. The test
        // therefore fails if the call succeeds without a token.
        try {
            runBlocking { ZOHOCreator.getWorkSpaceList(ZOHOCreator.getZohoUser(false)!!, false) }
            fail("a call without a token is refused")
        } catch (expected: ZCException) {
        }
    }

    @Test
    fun theSessionsScreenListsTheStepsThenOpensTheAccountsSessionsPage() {
        server = startAppServer()
        val screen = Robolectric.buildActivity(OAuthTokenExceedHandleActivity::class.java,
            Intent(context, OAuthTokenExceedHandleActivity::class.java)).setup().get()
        // The info layout with the steps is visible before the user proceeds.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.maxauthexceedinfolayout).visibility)
        screen.findViewById<View>(R.id.proceedButton).performClick()
        val webView = screen.findViewById<WebView>(R.id.webview)
        assertEquals(View.VISIBLE, webView.visibility)
        // The web view loads the sessions page on the test server's domain.
        assertEquals("https://${server.domain}/u/h#sessions/userapplogins", shadowOf(webView).lastLoadedUrl)
        screen.findViewById<View>(R.id.donetextview).performClick()
        // Pressing done sets RESULT_OK and finishes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(screen.isFinishing)
    }

    /** Taps the digits on the lock screen's keyboard. */
    private fun enterPin(screen: CustomPinActivity, pin: String) {
        for (digit in pin) {
            val id = screen.resources.getIdentifier("pin_code_button_$digit", "id", screen.packageName)
            val button = screen.findViewById<View>(id)
            val location = IntArray(2).also { button.getLocationInWindow(it) }
            val x = location[0] + button.width / 2f
            val y = location[1] + button.height / 2f
            val root = screen.window.decorView
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
            root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))
            // The condition is always true, so the wait ends at its first check.
            awaitMain { true }
        }
    }

    @Test
    fun theRightPasscodeUnlocksAndFiveWrongOnesSignOut() {
        server = startAppServer()
        signInAs("jane")
        // The lock is enabled with the activity it opens, and then given its passcode.
        LockManager.getInstance().enableAppLock(context, CustomPinActivity::class.java)
        LockManager.getInstance().appLock.setPasscode("1234")
        // This one intent is reused for every lock screen below.
        val unlock = Intent(context, CustomPinActivity::class.java).putExtra(AppLock.EXTRA_TYPE, AppLock.UNLOCK_PIN)

        val right = Robolectric.buildActivity(CustomPinActivity::class.java, unlock).setup().get()
        enterPin(right, "1234")
        // The right passcode closes the screen.
        awaitMain { right.isFinishing }

        // failures are counted across screens: two here, three more on the next screen
        val first = Robolectric.buildActivity(CustomPinActivity::class.java, unlock).setup().get()
        enterPin(first, "9999")
        enterPin(first, "9999")
        // Two wrong entries on the first screen leave the stored counter at 2.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(context).getInt("PASSCODE_ATTEMPTS", 0))
        val second = Robolectric.buildActivity(CustomPinActivity::class.java, unlock).setup().get()
        enterPin(second, "9999")
        enterPin(second, "9999")
        // After four wrong entries in total, the user is still signed in.
        assertTrue(CreatorOAuthUtil.getOAuthProvider().isUserSignedIn(context))
        enterPin(second, "9999")
        // The fifth wrong entry starts SplashScreen.
        awaitMain { shadowOf(second).peekNextStartedActivity()?.component?.className == SplashScreen::class.java.name }
        assertFalse(CreatorOAuthUtil.getOAuthProvider().isUserSignedIn(context))
        // Signing out removes the counter, so the next lock starts from zero.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("PASSCODE_ATTEMPTS"))
    }

    @Test
    fun signingOutFromSettingsClearsWhatTheUserKeptAndReturnsToSignIn() {
        server = startAppServer()
        signInAs("jane")
        val orders = ZCComponent(ZCApplication("jane", "Orders", "orders", true, null), ZCComponentType.FORM, "Order", "Order", 1)
        val records = ZOHOCreator.getRecordDBHelper() as RecordsDBHelper
        // Seeds a favorite, an accessed component and a filter preference, so sign-out has
        // something to clear.
        records.addComponentToFavorites(orders)
        records.insertAccessedComponent("Orders", null, null, orders)
        context.getSharedPreferences("FilterForZCApplicationsInDashBoard", 0).edit().putInt("currentAppsFilterId", 2).apply()

        val home = Robolectric.buildActivity(ZohoCreatorDashBoardActivity::class.java,
            Intent(context, ZohoCreatorDashBoardActivity::class.java).putExtra("IS_FROM_SDK_UTIL", true)).setup().get()
        // The settings tab is opened only after the home screen has refreshed.
        awaitMain { homeRefreshed(home) }
        home.findViewById<View>(R.id.activity_Dashboard_Bottom_Bar_Settings_Layout).performClick()
        awaitMain { home.findViewById<View>(R.id.setting_screen_signout_layout)?.isShown == true }
        home.findViewById<View>(R.id.setting_screen_signout_layout).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()

        awaitMain { shadowOf(home).peekNextStartedActivity()?.component?.className == SplashScreen::class.java.name }
        assertFalse(CreatorOAuthUtil.getOAuthProvider().isUserSignedIn(context))
        // The helper is fetched again after sign-out, so the checks read the current store.
        val fresh = ZOHOCreator.getRecordDBHelper() as RecordsDBHelper
        assertTrue(fresh.getFavoriteComponentsList().isEmpty())
        assertTrue(fresh.getAccessedComponents().isEmpty())
        assertFalse(context.getSharedPreferences("FilterForZCApplicationsInDashBoard", 0).contains("currentAppsFilterId"))
    }
}
