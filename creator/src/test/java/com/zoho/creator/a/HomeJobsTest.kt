package com.zoho.creator.a

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.GridView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.zoho.creator.a.dashboard.CreatorAppSettingsFragment
import com.zoho.creator.a.dashboard.FavoritesFragment
import com.zoho.creator.a.dashboard.NotificationListFragment
import com.zoho.creator.a.dashboard.RecentlyVisitedComponentsFragment
import com.zoho.creator.a.sectionlist.ApplicationDashboardActivityKt
import com.zoho.creator.a.viewmodel.DashboardViewModel
import com.zoho.creator.framework.model.ZCApplication
import creatorserver.CreatorServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The home's tabs, finding and opening an app, workspaces. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private lateinit var server: CreatorServer

    @After
    fun stopServer() {
        server.stop()
    }

    private fun openHome(): ZohoCreatorDashBoardActivity {
        server = startAppServer()
        signInAs("jane")
        return openAppHome()
    }

    private fun appNames(home: Activity) = homeAppNames(home)

    private fun shownTab(home: ZohoCreatorDashBoardActivity): Fragment? =
        home.supportFragmentManager.fragments.lastOrNull { it.isVisible }

    @Test
    fun theBottomBarOpensEachTab() {
        val home = openHome()
        home.findViewById<View>(R.id.activity_Dashboard_Bottom_Bar_Favorites_Layout).performClick()
        awaitMain { shownTab(home) is FavoritesFragment }
        home.findViewById<View>(R.id.activity_Dashboard_Bottom_Bar_Recently_Visited_Layout).performClick()
        awaitMain { shownTab(home) is RecentlyVisitedComponentsFragment }
        home.findViewById<View>(R.id.activity_Dashboard_Bottom_Bar_Notification_Layout).performClick()
        awaitMain { shownTab(home) is NotificationListFragment }
        home.findViewById<View>(R.id.activity_Dashboard_Bottom_Bar_Settings_Layout).performClick()
        awaitMain { shownTab(home) is CreatorAppSettingsFragment }
        home.findViewById<View>(R.id.activity_Dashboard_Bottom_Bar_Applications_Layout).performClick()
        awaitMain { shownTab(home) is CreatorDashboardFragment && appNames(home).size == 2 }
    }

    @Test
    fun tappingAnAppLoadsItsSectionsBehindTheLicenceCheck() {
        val home = openHome()
        val grid = home.findViewById<GridView>(R.id.gridView1)
        val orders = (0 until grid.adapter.count).first { (grid.adapter.getItem(it) as ZCApplication).appLinkName == "orders" }
        grid.adapter.getView(orders, null, grid).performClick()
        // the stand-in server grants no licence: the app's sections are refused with "please subscribe"
        val licence = home.findViewById<TextView>(R.id.networkerrormessageLicenseError)
        awaitMain { licence.isShown }
        assertTrue(licence.text.contains("subscribe"))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.btnSubscribeProfessional).visibility)
        assertEquals(null, shadowOf(home).peekNextStartedActivity())
    }

    @Test
    fun searchAndFilterNarrowTheGridTogether() {
        val home = openHome()
        val viewModel = ViewModelProvider(home)[DashboardViewModel::class.java]
        viewModel.performSearch("desk")
        awaitMain { appNames(home) == listOf("Help Desk") }
        // the owner's name is searched too
        viewModel.performSearch("team")
        awaitMain { appNames(home) == listOf("Help Desk") }
        // a filter keeps the search: owned apps that match "or"
        viewModel.performSearch("or")
        awaitMain { appNames(home) == listOf("Orders") }
        viewModel.setFilter(3, null)
        awaitMain { appNames(home).isEmpty() }
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.creator_Dashboard_No_Apps_TextView).visibility)
        viewModel.performSearch("")
        awaitMain { appNames(home) == listOf("Help Desk") }
        viewModel.setFilter(2, null)
        awaitMain { appNames(home) == listOf("Orders") }
        viewModel.setFilter(1, null)
        awaitMain { appNames(home) == listOf("Help Desk", "Orders") }
    }

    @Test
    fun theWorkspaceSwitcherListsThatWorkspacesApps() {
        val home = openHome()
        awaitMain { home.findViewById<View>(R.id.customToolbarTitleLayout).hasOnClickListeners() }
        home.findViewById<View>(R.id.customToolbarTitleLayout).performClick()
        val popup = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).latestPopupWindow
        val list = popup.contentView.findViewById<RecyclerView>(R.id.spinner_recyclerview)
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 600, 800)
        val team = (0 until list.adapter!!.itemCount).first {
            (list.adapter as com.zoho.creator.a.dashboard.adapters.WorkSpaceListAdapter).getItem(it).name == "team"
        }
        list.findViewHolderForAdapterPosition(team)!!.itemView.performClick()
        awaitMain { appNames(home) == listOf("Help Desk") }
    }

    @Test
    fun choosingTheDefaultWorkspaceSavesItOnTheServer() {
        server = startAppServer()
        signInAs("jane")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java,
            Intent(context, SettingsActivity::class.java).putExtra("LOAD_SCREEN", "settings_default_workspace")).setup().get()
        val list = settings.findViewById<RecyclerView>(R.id.dashboard_options_custom_recyclerview)
        awaitMain { (list.adapter?.itemCount ?: 0) == 2 }
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 600, 800)
        val team = (0 until 2).first { (list.adapter as com.zoho.creator.a.dashboard.adapters.WorkSpaceListAdapter).getItem(it).name == "team" }
        list.findViewHolderForAdapterPosition(team)!!.itemView.performClick()
        awaitMain { settings.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
        val workspaces = serverGet(server, "/api/v2/myworkspaces").getJSONArray("workspaces")
        val default = (0 until workspaces.length()).map { workspaces.getJSONObject(it) }.single { it.getBoolean("is_default") }
        assertEquals("team", default.getString("workspace_name"))
    }
}
