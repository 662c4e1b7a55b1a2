package com.zoho.creator.a

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ListView
import android.content.pm.ShortcutManager
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCGalleryApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.a.sectionlist.ApplicationDashboardActivityKt
import com.zoho.creator.ui.report.base.detailview.DetailViewListActivity
import com.zoho.creator.ui.report.textsIn
import creatorserver.CreatorServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Gallery installs, shortcuts, favourites, recently visited, notifications, offline entries. */
@RunWith(RobolectricTestRunner::class)
class DashboardTabsJobsTest {
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private lateinit var server: CreatorServer

    @After
    fun stopServer() {
        server.stop()
    }

    private fun openHome() = openAppHome()

    private fun appNames(home: Activity) = homeAppNames(home)

    @Test
    fun aGalleryAppChosenFromTheCatalogueIsInstalledAndListed() {
        server = startAppServer()
        signInAs("jane")
        val screen = Robolectric.buildActivity(DashboardOptionsActivity::class.java,
            Intent(context, DashboardOptionsActivity::class.java).putExtra("LOAD_SCREEN", 3)).setup()
        awaitMain { findView(screen.get().window.decorView, ListView::class.java)?.adapter != null }
        // turned, the screen lists the catalogue again
        val gallery = screen.recreate().get()
        awaitMain { findView(gallery.window.decorView, ListView::class.java)?.adapter != null }
        val list = findView(gallery.window.decorView, ListView::class.java)!!
        val row = list.adapter.getView(0, null, list)
        row.findViewById<View>(R.id.gallery_Apps_App_Installation_Info_TextView).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(gallery.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).resultCode)
        val chosen = shadowOf(gallery).resultIntent

        val home = openHome()
        val dashboard = home.supportFragmentManager.fragments.first { it is CreatorDashboardFragment }
        assertEquals("asset-tracker", (chosen.getSerializableExtra("TO_INSTALL_APP") as ZCGalleryApplication).appLinkName)
        dashboard.onActivityResult(2000, Activity.RESULT_OK, chosen)
        awaitMain(20000) { "Asset Tracker" in appNames(home) }
        val apps = serverGet(server, "/api/v2/applications").getJSONArray("applications")
        assertTrue((0 until apps.length()).any { apps.getJSONObject(it).getString("link_name") == "asset-tracker" })
    }

    @Test
    fun aLongPressedAppIsPinnedAndItsShortcutOpensItThroughTheSplash() {
        server = startAppServer()
        signInAs("jane")
        val home = openHome()
        val grid = home.findViewById<GridView>(R.id.gridView1)
        val orders = (0 until grid.adapter.count).first { (grid.adapter.getItem(it) as ZCApplication).appLinkName == "orders" }
        grid.adapter.getView(orders, null, grid).performLongClick()
        val pinned = context.getSystemService(ShortcutManager::class.java).pinnedShortcuts.single()
        assertEquals("Orders", pinned.shortLabel)
        val launch = pinned.intent!!
        assertEquals(SplashScreen::class.java.name, launch.component!!.className)

        // the shortcut starts the app at its splash, which opens that application
        val splash = Robolectric.buildActivity(SplashScreen::class.java, launch).setup().get()
        awaitMain { shadowOf(splash).peekNextStartedActivity() != null }
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(ApplicationDashboardActivityKt::class.java.name, next.component!!.className)
        assertEquals("orders", next.getParcelableExtra<ZCApplication>("ZCAPPLICATION")!!.appLinkName)
    }

    @Test
    fun aShortcutMappedToAFavouriteIsPutOnTheLauncher() {
        server = startAppServer()
        signInAs("jane")
        val order = ZCComponent(ZCApplication("jane", "Orders", "orders", true, null), ZCComponentType.FORM, "Order", "Order", 1)
        (ZOHOCreator.getRecordDBHelper() as RecordsDBHelper).addComponentToFavorites(order)
        val mapping = Robolectric.buildActivity(ShortcutSettingsActivity::class.java, Intent(context, ShortcutSettingsActivity::class.java)
            .putExtra("SHORTCUT_MAP_TYPE", "FAVORITES").putExtra("SHORTCUT_ACTION_KEY", "SHORTCUT_1")).setup().get()
        val list = mapping.findViewById<ListView>(R.id.mark_Favorite_Components_ListView)
        awaitMain { (list.adapter?.count ?: 0) == 1 }
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        mapping.findViewById<View>(R.id.doneActionLayout).performClick()
        assertTrue(mapping.isFinishing)
        val shortcut = ShortcutManagerCompat.getDynamicShortcuts(context).single { it.id == "SHORTCUT_1" }
        assertEquals("orders", shortcut.intent.getStringExtra("APP_LINK_NAME"))
        assertEquals("Order", shortcut.intent.getStringExtra("COMP_LINK_NAME"))
    }

    private val order = ZCComponent(ZCApplication("jane", "Orders", "orders", true, null), ZCComponentType.FORM, "Order", "Order", 1)

    private fun shownList(home: ZohoCreatorDashBoardActivity): RecyclerView? =
        home.supportFragmentManager.fragments.lastOrNull { it.isVisible }?.view?.findViewById(R.id.dashboard_options_custom_recyclerview)

    @Test
    fun aFavouriteOpensItsComponentAndASwipeRemovesIt() {
        server = startAppServer()
        signInAs("jane")
        val records = ZOHOCreator.getRecordDBHelper() as RecordsDBHelper
        records.addComponentToFavorites(order)
        val home = openHome()
        home.findViewById<View>(R.id.activity_Dashboard_Bottom_Bar_Favorites_Layout).performClick()
        awaitMain { shownList(home)?.adapter?.itemCount == 1 }
        val list = shownList(home)!!
        layOut(list)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.favorite_component_item_content).performClick()
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(com.zoho.creator.ui.form.FormActivity::class.java.name, opened.component!!.className)
        assertEquals("Order", opened.getParcelableExtra<ZCComponent>("ZCCOMPONENT")!!.componentLinkName)

        // the row's swipe menu removes it from the favourites
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView as ViewGroup
        findView(row, com.zoho.creator.customviews.customrecyclerview.impl.SwipeMenuItemImpl::class.java)!!.performClick()
        awaitMain { list.adapter!!.itemCount == 0 }
        assertTrue(records.getFavoriteComponentsList().isEmpty())
    }

    @Test
    fun favouritesMarkedFromAnEmptyListAreShownWithoutTheNoFavouritesText() {
        server = startAppServer()
        signInAs("jane")
        val home = openHome()
        home.findViewById<View>(R.id.activity_Dashboard_Bottom_Bar_Favorites_Layout).performClick()
        fun noFavourites() = home.supportFragmentManager.fragments.lastOrNull { it.isVisible }?.view?.findViewById<View>(R.id.noComponentsAvailableTextview)
        awaitMain { noFavourites()?.isShown == true }
        // one is marked, as the mark-favourites screen does, and the list reloads on its return
        (ZOHOCreator.getRecordDBHelper() as RecordsDBHelper).addComponentToFavorites(order)
        home.supportFragmentManager.fragments.last { it.isVisible }.onActivityResult(1000, Activity.RESULT_OK, null)
        awaitMain { shownList(home)?.adapter?.itemCount == 1 }
        assertFalse(noFavourites()!!.isShown)
    }

    @Test
    fun recentlyVisitedComponentsAreListedByDayAndOpen() {
        server = startAppServer()
        signInAs("jane")
        (ZOHOCreator.getRecordDBHelper() as RecordsDBHelper).insertAccessedComponent("Orders", null, null, order)
        val home = openHome()
        home.findViewById<View>(R.id.activity_Dashboard_Bottom_Bar_Recently_Visited_Layout).performClick()
        awaitMain { (shownList(home)?.adapter?.itemCount ?: 0) >= 2 }
        val list = shownList(home)!!
        layOut(list)
        // a day's header, then the component
        assertEquals(2, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.recently_list_item).performClick()
        awaitMain { shadowOf(home).peekNextStartedActivity() != null }
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(com.zoho.creator.ui.form.FormActivity::class.java.name, opened.component!!.className)
    }

    @Test
    fun theNotificationLogComesFromTheServerAndATapOpensItsRecord() {
        server = startAppServer()
        signInAs("jane")
        val home = openHome()
        home.findViewById<View>(R.id.activity_Dashboard_Bottom_Bar_Notification_Layout).performClick()
        awaitMain { shownList(home)?.adapter?.itemCount == 3 }
        val list = shownList(home)!!
        layOut(list)
        fun open(message: String, vararg shown: String) {
            val row = (0 until 3).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
                .first { it.findViewById<android.widget.TextView>(R.id.notification_item_message).text.toString() == message }
            row.performClick()
            val opened = shadowOf(home).nextStartedActivity
            assertEquals(DetailViewListActivity::class.java.name, opened.component!!.className)
            val record = Robolectric.buildActivity(DetailViewListActivity::class.java, opened).setup().get()
            awaitMain { textsIn(record.findViewById(R.id.fragment_place)).containsAll(shown.toList()) }
        }
        open("Order 4001 was updated", "1 of 2", "Acme")
        // the report's second record, the pager at it; and a record past the report's first page (200 records)
        open("Order 4002 was shipped", "2 of 2", "Globex")
        open("Visitor 205 checked in", "Visitor 205")
    }

    @Test
    fun theFailedEntriesBannerListsTheFormsWithEntriesAndOpensThem() {
        server = startAppServer()
        signInAs("jane")
        keepOfflineEntry("9001", "jane", "orders", "Order", "Order", 2)
        keepOfflineEntry("9002", "jane", "orders", "Order", "Order", 2)
        val home = openHome()
        val banner = home.findViewById<View>(R.id.creatorDashboard_OfflineEntriesCountLayout)
        awaitMain { banner.isShown }
        assertTrue(home.findViewById<android.widget.TextView>(R.id.creatorDashboard_OfflineEntriesCountLayout_TextView).text.contains("2"))
        banner.performClick()
        val entriesIntent = shadowOf(home).nextStartedActivity
        assertEquals(4, entriesIntent.getIntExtra("LOAD_SCREEN", 0))

        val entries = Robolectric.buildActivity(DashboardOptionsActivity::class.java, entriesIntent).setup().get()
        val list = entries.findViewById<RecyclerView>(R.id.dashboard_options_custom_recyclerview)
        awaitMain { list.adapter?.itemCount == 1 }
        layOut(list)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(entries).nextStartedActivity
        assertEquals(com.zoho.creator.a.dashboard.OfflineFormActivity::class.java.name, opened.component!!.className)
        assertEquals("Order", opened.getParcelableExtra<ZCComponent>("ZCCOMPONENT")!!.componentLinkName)
        assertTrue(opened.getBooleanExtra("ISFAILEDENTRIES", false))
    }
}
