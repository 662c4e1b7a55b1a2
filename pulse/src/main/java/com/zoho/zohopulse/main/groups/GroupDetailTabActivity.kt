/*
 * Shows one group. It loads the group's picture from a URL built here, asks GroupDetailViewModel
 * for four pieces of group data, and rebuilds the tab strip and a plain text list as each piece
 * arrives. Tabs come from the server with their app name as tag, and showSelectedTab maps the
 * selected tag to one of three line lists shown through an ArrayAdapter. The three data observers
 * share one refresh observer, so any arrival redraws the selected tab. The options menu adds a
 * home-screen shortcut that reopens this activity with the same partitionId and name.
 */
package com.zoho.zohopulse.main.groups

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ArrayAdapter
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.tabs.TabLayout
import com.zoho.zohopulse.ParentActivity
import com.zoho.zohopulse.apiUtils.ApiUtils
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.ShortCutUtils
import com.zoho.zohopulse.commonUtils.constants.BuildConstants
import com.zoho.zohopulse.databinding.GroupDetailTabBinding
import com.zoho.zohopulse.volley.AppController
import kotlin.jvm.internal.Ref

/**
 * One group (extra "partitionId"): its picture, name and details, and tabs for its posts,
 * members and info as the server lists them. Its menu pins the group to the home screen.
 */
class GroupDetailTabActivity : ParentActivity() {
    lateinit var groupDetailTabBinding: GroupDetailTabBinding
    lateinit var viewModel: GroupDetailViewModel
    lateinit var partitionId: String
    /** The lines the selected tab shows. */
    var tabLines: List<String> = emptyList()
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        groupDetailTabBinding = DataBindingUtil.inflate(layoutInflater, R.layout.group_detail_tab, parentContainer, true)
        setSupportActionBar(groupDetailTabBinding.toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A missing extra becomes an empty id, which is still used for every request and for the
        // picture URL.
        partitionId = intent.getStringExtra("partitionId").orEmpty()
        viewModel = ViewModelProvider(this)[GroupDetailViewModel::class.java]
        // infoAbtPartitionModel has two observers: this one and the shared refresh below.
        viewModel.infoAbtPartitionModel.observe(this, GroupDetailTabActivitySetViewModelObserver(viewModel, this))
        viewModel.groupTabsModel.observe(this) { tabs ->
            groupDetailTabBinding.groupTabs.removeAllTabs()
            // A tab's text is the server's name and its tag is the appname, which showSelectedTab
            // compares with "MEMBERS" and "INFO".
            tabs.tabs.orEmpty().forEach { groupDetailTabBinding.groupTabs.addTab(groupDetailTabBinding.groupTabs.newTab().setText(it.name).setTag(it.appname)) }
        }
        // One observer object serves three LiveData, so data arriving for any tab redraws
        // whichever tab is selected.
        val refresh = GroupDetailTabActivitySamObserver { showSelectedTab() }
        viewModel.groupMembersModel.observe(this, refresh)
        viewModel.partitionStreamsModel.observe(this, refresh)
        viewModel.infoAbtPartitionModel.observe(this, refresh)
        // Reselecting or leaving a tab does nothing; only a new selection redraws.
        groupDetailTabBinding.groupTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showSelectedTab()
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // The name from the intent is kept as a tag on the text view for the case where the
        // picture fails to load.
        loadPicture(intent.getStringExtra("name").orEmpty())
        viewModel.load(this, partitionId)
    }

    private fun loadPicture(name: String) {
        groupDetailTabBinding.groupDpText.setTag(R.id.tag3, name)
        val url = BuildConstants.PULSE_API_URL + "api/groupPicture?scopeID=" + AppController.getInstance().currentScopeId + "&partitionId=" + partitionId
        // R.drawable.no_grp is the placeholder; GroupDpErrorCallback gets both the text and image
        // views along with fresh ObjectRef holders.
        ApiUtils.setBitmapImage(url, groupDetailTabBinding.groupDpImg, R.drawable.no_grp, -1, true,
            GroupDpErrorCallback(Ref.ObjectRef(), groupDetailTabBinding.groupDpText, Ref.ObjectRef(), groupDetailTabBinding.groupDpImg))
    }

    /** Shows the lines of the selected tab: posts, members or the group's details. */
    fun showSelectedTab() {
        // With no tab selected, getTabAt(-1) gives null, so nothing changes and tabLines keeps its
        // last value.
        val tab = groupDetailTabBinding.groupTabs.let { it.getTabAt(it.selectedTabPosition) } ?: return
        // Any tag other than MEMBERS or INFO, null included, shows posts: each post's title, or
        // its content when the title is null. For INFO, a null description is dropped by
        // listOfNotNull, a missing member count shows 0, and a null isPrivate reads as public.
        tabLines = when (tab.tag) {
            "MEMBERS" -> viewModel.groupMembersModel.value?.members.orEmpty().map { it.name.orEmpty() }
            "INFO" -> viewModel.infoAbtPartitionModel.value?.let { info ->
                listOfNotNull(info.partition?.desc, getString(R.string.members_count, info.membersCount ?: 0),
                    getString(if (info.partition?.isPrivate == true) R.string.private_group else R.string.public_group))
            }.orEmpty()
            else -> viewModel.partitionStreamsModel.value?.streams.orEmpty().map { it.title ?: it.content.orEmpty() }
        }
        // A new adapter is built on each call, so the list shows exactly the current tabLines.
        groupDetailTabBinding.tabContent.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, tabLines)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Added in code rather than from a menu resource, using the id that onOptionsItemSelected
        // matches.
        menu.add(0, R.id.add_to_home_screen, 0, R.string.add_to_home_screen)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up finishes the activity; both handled ids still fall through to the superclass.
            android.R.id.home -> finish()
            R.id.add_to_home_screen -> pinToHomeScreen()
        }
        return super.onOptionsItemSelected(item)
    }

    /** Pins a launcher shortcut that opens this group. */
    fun pinToHomeScreen() {
        // The shortcut intent carries the same extras onCreate reads, so it reopens the same
        // group. The name comes from the loaded details and is null before they arrive.
        val open = Intent(this, GroupDetailTabActivity::class.java).setAction(Intent.ACTION_VIEW)
            .putExtra("partitionId", partitionId).putExtra("name", viewModel.infoAbtPartitionModel.value?.partition?.name)
        // The shortcut id is "group_" plus partitionId. The label falls back to the launching
        // intent's name while the details are not loaded.
        ShortCutUtils.createLauncherShortcut(this, open, R.drawable.no_grp, "group_$partitionId",
            viewModel.infoAbtPartitionModel.value?.partition?.name ?: intent.getStringExtra("name"))
    }
}
