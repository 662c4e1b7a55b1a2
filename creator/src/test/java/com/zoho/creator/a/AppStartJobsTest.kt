/*
 * Robolectric tests of the app's start. They cover the set-up that restartAppProcess runs again,
 * the splash's sign-in button opening the home with the signed-in user, and the home's grid
 * listing the applications read from CreatorServer. Tests that call startAppServer keep the server
 * in server so the @After step stops it. The first test starts none, so the field stays null
 * there.
 */
package com.zoho.creator.a

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.GridView
import androidx.test.core.app.ApplicationProvider
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.interfaces.ApplicationUIHelper
import com.zoho.creator.ui.base.interfaces.UIProjectHelper
import creatorserver.CreatorServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start, sign-in at the splash, the home with the user's apps. */
@RunWith(RobolectricTestRunner::class)
class AppStartJobsTest {
    /**
     * A getter, so each use reads the application the runner made for the current test.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Stays null in a test that starts no server.
     */
    private var server: CreatorServer? = null

    /**
     * Runs after each test; the null check covers a test without a server.
     */
    @After
    fun stopServer() {
        server?.stop()
    }

    @Test
    fun theProcessStartsWithTheRawSettingsTheModulesAndTheRecordsDatabase() {
        // Runs the app's start again, so statics left by earlier tests in this JVM do not decide
        // what is asserted below.
        restartAppProcess()
        assertSame(context, ZCreatorApplication.delegate)
        // raw zc points the app at the creator server stand-in on loopback
        assertEquals("http", ZOHOCreator.prefix)
        // This test never calls startAppServer, so the host and port asserted here come from the
        // app's own settings.
        assertEquals("127.0.0.1:8791", com.zoho.creator.framework.utils.ZCURL.getCreatorServerURLWithoutPrefix())
        // Each helper the start registers must be the app's own implementation, checked by type.
        assertTrue(ZCBaseDelegate.getHelper(UIProjectHelper::class.java) is UIProjectHelperImpl)
        assertTrue(ZCBaseDelegate.getHelper(ApplicationUIHelper::class.java) is ApplicationUIHelperImpl)
        assertTrue(ZOHOCreator.getZCOAuthHelper() is OAuthHelperImplementation)
        assertTrue(ZOHOCreator.getRecordDBHelper() is RecordsDBHelper)
    }

    @Test
    fun theSplashSignsTheChosenAccountInAndOpensTheHomeWithTheUser() {
        server = startAppServer()
        val splash = Robolectric.buildActivity(SplashScreen::class.java, Intent(context, SplashScreen::class.java)).setup().get()
        // The sign-in button container must be visible before the sign-in button is clicked.
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.signin_btn_container).visibility)

        splash.findViewById<View>(R.id.signin_zoho_btn).performClick()
        // Sign-in work posts back to the main thread, so the looper is run until an activity start
        // is recorded.
        awaitMain { shadowOf(splash).peekNextStartedActivity() != null }

        // nextStartedActivity takes the intent that peekNextStartedActivity only looked at.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(ZohoCreatorDashBoardActivity::class.java.name, next.component!!.className)
        // The home must be told it came from the sign-in path and must get the user as a
        // parcelable extra.
        assertTrue(next.getBooleanExtra("IS_FROM_SDK_UTIL", false))
        assertEquals("jane@example.com", next.getParcelableExtra<ZOHOUser>("ZOHOUSER")!!.emailAddresses[0])
        // The splash finishes once it has started the home.
        assertTrue(splash.isFinishing)
    }

    @Test
    fun theHomeListsTheUsersApplicationsFromTheServer() {
        server = startAppServer()
        // Signs in without the splash, so openApp finds a user when it builds the home.
        signInAs("jane")
        val grid = openAppHome().findViewById<GridView>(R.id.gridView1)
        // The grid's order is not asserted: names are sorted before the compare.
        val names = (0 until grid.adapter.count).map { (grid.adapter.getItem(it) as ZCApplication).appName }
        assertEquals(listOf("Help Desk", "Orders"), names.sorted())
    }
}
