/*
 * Builds the drawer as a list of Entry rows, each with a label, an optional count and an action,
 * and renders their labels into a ListView. buildEntries fixes the order: fixed rows, then one row
 * per group and per custom app of the signed-in user, then more fixed rows. It runs again when
 * setSignedInUser arrives after the view exists. Counts come from tabCounts, filled by
 * updateCountIntNavigation, or from AppController fields read by each Entry's count lambda. Each
 * change ends in refresh, which rebuilds the adapter and does nothing before the view exists.
 */
package com.zoho.zohopulse.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.main.tasks.TaskListActivity
import com.zoho.zohopulse.main.groups.GroupDetailTabActivity
import com.zoho.zohopulse.main.groups.create.CreateGroupActivity
import com.zoho.zohopulse.main.reportmoderation.ui.main.ReportModerationFragment
import com.zoho.zohopulse.moderation.AllModerationActivity
import com.zoho.zohopulse.downloadedFile.DownloadedFileListActivity
import com.zoho.zohopulse.main.customApps.CustomAppStartActivity
import com.zoho.zohopulse.main.privacy.PrivacySettingsFragment
import org.json.JSONObject
import com.zoho.zohopulse.volley.AppController
import com.zoho.zohopulse.volley.SignedInUserModel

/**
 * The home's drawer: the signed-in user and one row per place the app opens, with the counts
 * that the server and push messages give (moderation, reports, secondary tabs).
 */
class NavigationDrawerFragment : Fragment() {
    /** A drawer row: its label, the secondary-tab type whose count it shows, what it opens. */
    class Entry(val label: String, val countType: String? = null, val count: () -> Int = { 0 }, val open: () -> Unit)

    /**
     * Counts per secondary-tab type, as the last push message gave them; a type that was never
     * received has no entry.
     */
    private val tabCounts = HashMap<String, Int>()
    /**
     * Held so that entries built later, in onCreateView, can include the user's groups and custom
     * apps.
     */
    private var user: SignedInUserModel? = null
    private lateinit var list: ListView
    private lateinit var userName: TextView
    /**
     * Row n of the list is entries[n]; the click listener relies on refresh mapping the entries in
     * this order.
     */
    val entries = ArrayList<Entry>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_drawer, container, false)
        list = view.findViewById(R.id.drawer_list)
        userName = view.findViewById(R.id.drawer_user_name)
        list.setOnItemClickListener { _, _, position, _ -> entries[position].open() }
        buildEntries()
        return view
    }

    /** Counts that push messages changed while another screen was in front show when the home comes back. */
    override fun onResume() {
        super.onResume()
        refresh()
    }

    /**
     * The drawer only works inside BaseActivity; in any other host this cast throws.
     */
    private fun home() = activity as BaseActivity

    private fun start(intent: Intent) = startActivity(intent)

    private fun buildEntries() {
        entries.clear()
        // Rows that replace the home's screen go through showFragment, which also closes the
        // drawer; the others start an activity.
        entries += Entry(getString(R.string.feed)) { home().showFragment(FeedMainActivity()) }
        entries += Entry(getString(R.string.new_post)) { start(Intent(requireContext(), StatusActivity::class.java)) }
        entries += Entry(getString(R.string.notifications), "NOTIFICATIONS") { home().showFragment(NotificationsListActivity()) }
        entries += Entry(getString(R.string.moderation), count = { AppController.awaitingModerationCount }) {
            start(Intent(requireContext(), AllModerationActivity::class.java))
        }
        entries += Entry(getString(R.string.reported_content), count = { AppController.reportPostsCount + AppController.reportUsersCount }) {
            home().showFragment(ReportModerationFragment())
        }
        user?.groups?.forEach { group ->
            entries += Entry(group["name"].orEmpty()) {
                start(Intent(requireContext(), GroupDetailTabActivity::class.java).putExtra("partitionId", group["id"]).putExtra("name", group["name"]))
            }
        }
        user?.customApps?.forEach { app ->
            entries += Entry(app["name"] ?: getString(R.string.custom_apps)) {
                // The custom app's map is serialised with org.json and passed as a string extra.
                start(Intent(requireContext(), CustomAppStartActivity::class.java).putExtra("customAppObj", JSONObject(app as Map<*, *>).toString()))
            }
        }
        entries += Entry(getString(R.string.tasks)) { start(Intent(requireContext(), TaskListActivity::class.java)) }
        entries += Entry(getString(R.string.new_group)) { start(Intent(requireContext(), CreateGroupActivity::class.java)) }
        entries += Entry(getString(R.string.downloads)) { start(Intent(requireContext(), DownloadedFileListActivity::class.java).putExtra("type", "download")) }
        entries += Entry(getString(R.string.logs)) { start(Intent(requireContext(), DownloadedFileListActivity::class.java).putExtra("type", "logs")) }
        entries += Entry(getString(R.string.settings)) { home().showFragment(PrivacySettingsFragment()) }
        refresh()
    }

    fun setSignedInUser(user: SignedInUserModel) {
        this.user = user
        // Before the view exists only the user is kept, and onCreateView's buildEntries picks it
        // up.
        if (::userName.isInitialized) {
            userName.text = user.name
            buildEntries()
        }
    }

    /** A secondary tab's count changed (from a push message). */
    fun updateCountIntNavigation(type: String, count: Int) {
        tabCounts[type] = count
        refresh()
    }

    /** The moderation and request counts in AppController changed. */
    fun updateNotificationCount() = refresh()

    /** The reported posts and users counts in AppController changed. */
    fun loadReportModCount() = refresh()

    /** The label a row shows: "Moderation (5)" when its count is above 0. */
    fun labelOf(entry: Entry): String {
        // A row with a countType takes its count from tabCounts and falls back to its count lambda
        // when that type has no entry yet. For example, the notifications row with
        // tabCounts["NOTIFICATIONS"] = 4 shows its label followed by " (4)".
        val count = entry.countType?.let { tabCounts[it] } ?: entry.count()
        return if (count > 0) "${entry.label} ($count)" else entry.label
    }

    private fun refresh() {
        // Push-driven updates may arrive before onCreateView; the guard skips them, and the counts
        // are still applied at the next buildEntries or onResume.
        if (!::list.isInitialized) return
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, entries.map { labelOf(it) })
    }
}
