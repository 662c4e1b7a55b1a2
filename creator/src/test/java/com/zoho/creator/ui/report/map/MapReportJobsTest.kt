/*
 * Opens the store map report and checks that each place of its records gets a marker and that the
 * records-found bar fits the camera to them. setUp registers the map implementation and sets up a
 * device with location before the activity is built. The test waits for the bar's text, finds the
 * single SupportMapFragment nested among the fragments, and gets its GoogleMap through
 * getMapAsync. It then checks the markers' positions, taps the bar, and works out from the
 * camera's zoom whether each marker falls within half the view's size of the centre.
 */
package com.zoho.creator.ui.report.map

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.startCreatorServer
import com.zoho.creator.ui.report.base.ReportActivity
import com.zoho.creator.ui.report.base.ZCReportUIDelegate
import com.zoho.creator.ui.report.base.interfaces.MapReportInterface
import com.zoho.creator.ui.report.openComponent
import com.zoho.creator.ui.report.registerReportModules
import com.zoho.creator.ui.report.waitUntil
import creatorserver.CreatorServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.math.abs
import kotlin.math.pow

/** The map report's job through its screen as the app opens it, against the creator server stand-in. */
@RunWith(RobolectricTestRunner::class)
class MapReportJobsTest {
    /**
     * Set in setUp for each test and stopped in tearDown.
     */
    private lateinit var server: CreatorServer

    @Before
    fun setUp() {
        server = startCreatorServer()
        registerReportModules()
        ZCReportUIDelegate.setReportHelper(MapReportInterface::class.java, MapReportInterfaceImpl())
        // A device with location: the map report opens only there.
        device.Device.setUp(ApplicationProvider.getApplicationContext())
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /** The fragments under [fragment], depth first. */
    private fun fragmentsUnder(fragment: Fragment): List<Fragment> =
        fragment.childFragmentManager.fragments.flatMap { listOf(it) + fragmentsUnder(it) }

    @Test
    fun theMapShowsAMarkerAtEachPlaceOfTheRecords() {
        val component = openComponent(ZCComponentType.MAP, "Store Map", "Store_Map")
        val intent = Intent(ApplicationProvider.getApplicationContext(), ReportActivity::class.java).putExtra("ZCCOMPONENT", component)
        val activity = Robolectric.buildActivity(ReportActivity::class.java, intent).setup().get()
        // Three records in two locations, so two records share a place and only two markers are
        // expected.
        waitUntil { activity.findViewById<TextView>(R.id.recordsFoundTextView)?.text?.toString() == "3 results found in 2 locations" }
        val mapFragment = activity.supportFragmentManager.fragments.flatMap { fragmentsUnder(it) }.filterIsInstance<SupportMapFragment>().single()
        var map: GoogleMap? = null
        // The callback delivers the map later, so the test waits until it is set.
        mapFragment.getMapAsync { map = it }
        waitUntil { map != null }
        // Markers drawn with any other icon are left out.
        val recordMarkers = map!!.markers.filter { it.iconShown?.resourceId == R.drawable.ui_report_map_marker }
        assertEquals(setOf(LatLng(12.9756, 77.6050), LatLng(13.0850, 80.2101)), recordMarkers.map { it.position }.toSet())
        // the records-found bar fits the map to them: each lies within the map's view
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        activity.findViewById<View>(R.id.recordsFoundLay).performClick()
        // The tap has moved the camera once its target latitude is no longer 0.0.
        waitUntil { map!!.cameraPosition.target.latitude != 0.0 }
        val camera = map!!.cameraPosition
        // At zoom z the Mercator world is 256·2^z pixels wide, so one degree of longitude covers
        // that over 360; at zoom 10 that is about 728 pixels. The same factor is applied to
        // latitude.
        val pixelsPerDegree = 256 * 2.0.pow(camera.zoom.toDouble()) / 360
        recordMarkers.forEach {
            // A marker is in view when its offset from the camera target is under half the map
            // view's width, and, below, under half its height.
            assertTrue(abs(it.position!!.longitude - camera.target.longitude) * pixelsPerDegree < mapFragment.requireView().width / 2)
            assertTrue(abs(it.position!!.latitude - camera.target.latitude) * pixelsPerDegree < mapFragment.requireView().height / 2)
        }
    }
}
