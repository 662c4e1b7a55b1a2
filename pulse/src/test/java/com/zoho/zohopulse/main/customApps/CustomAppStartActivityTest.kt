/*
 * Tests how the custom app start screen handles its link extra. If a certain package is installed,
 * the screen starts a view intent with the link rewritten to an app scheme and finishes. Otherwise
 * it stays open, and its install button starts a store intent for that package. The shadow package
 * manager decides which branch runs.
 */
package com.zoho.zohopulse.main.customApps

import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.zoho.zohopulse.client.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A custom app's link opens in the installed Creator app, else the store is offered. */
@RunWith(RobolectricTestRunner::class)
class CustomAppStartActivityTest {
    /**
     * In the opened URI the https scheme is replaced, host and path are kept, and the query is
     * dropped.
     */
    private val link = """{"creatorlinkurl":"https://creator.example/app/leave?frameorigin=https://connect.zoho.com"}"""
    private fun intent() = Intent(ApplicationProvider.getApplicationContext(), CustomAppStartActivity::class.java).putExtra("customAppObj", link)

    @Test
    fun opensTheLinkInTheInstalledApp() {
        // Installing this package into the shadow package manager is what selects the open-in-app
        // branch.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.zoho.creator.a" })
        val activity = Robolectric.buildActivity(CustomAppStartActivity::class.java, intent()).setup().get()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("zohocreator://creator.example/app/leave", opened.dataString)
        // The screen finishes itself after handing off the link.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutTheAppOffersTheStore() {
        // With no package installed, the screen stays open and shows the install control.
        val activity = Robolectric.buildActivity(CustomAppStartActivity::class.java, intent()).setup().get()
        val install = activity.findViewById<View>(R.id.install_chat)
        install.performClick()
        assertEquals("market://details?id=com.zoho.creator.a", shadowOf(activity).nextStartedActivity.dataString)
    }
}
