/*
 * Shows the offline entries saved for one form component in a list, either entries that failed to
 * sync or entries not yet synced, and lets the user open, edit, add or delete them. onCreate reads
 * the component and flags from the intent, sets up OfflineRecordsViewModel and the views,
 * registers observers, and then asks the view model to fetch the entries. Fetched data arrives on
 * dataInfoLiveData and goes to performActionsAfterDataReceived, which builds the list adapter. A
 * delete result reposts the refreshed data into dataInfoLiveData, so the list is rebuilt along the
 * same path. Menu items are shown or hidden from two flags that onPrepareOptionsMenu applies after
 * each invalidateOptionsMenu call.
 */
package com.zoho.creator.a.dashboard

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.creator.a.ListViewModelHelperImplForOfflineEntries
import com.zoho.creator.a.R
import com.zoho.creator.a.dashboard.adapters.OfflineRecordsListAdapter
import com.zoho.creator.a.viewmodel.OfflineRecordsViewModel
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomButton
import com.zoho.creator.ui.base.ZCCustomTextStyle
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCToast
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.form.FormActivity
import com.zoho.creator.ui.report.base.ZCViewUtil
import com.zoho.creator.ui.report.base.detailview.DetailViewListActivity
import java.util.Locale

class OfflineFormActivity : ZCBaseActivity() {

    /**
     * Applied to the add menu item by onPrepareOptionsMenu; it starts false and the code below
     * never assigns it again.
     */
    private var addIconVisibility = false
    /**
     * Applied to the delete menu item by onPrepareOptionsMenu; it is set true only for a non-empty
     * failed-entries list that was not opened from the component screen, and set false whenever
     * the list is empty.
     */
    private var deleteVisibility = false
    /**
     * True when the intent carries FROM_COMPONENT_ACTIVITY; with exactly one failed entry it makes
     * the screen open that entry's form straight away, and it is then reset to false so a later
     * refetch shows the list instead of reopening the form.
     */
    private var fromComp = false
    // The model for the screen
    private lateinit var viewModel: OfflineRecordsViewModel
    // Recyclerview showing the records
    private lateinit var recyclerView: CustomRecyclerView
    // Custom textview playing text of action bar
    private lateinit var actionBarTitleTextView: ZCCustomTextView
    // Layout shown when there is no associated record
    private lateinit var noRecLayout: LinearLayout
    /**
     * Shown instead of the list when an unsynced (not failed) entry list comes back empty.
     */
    private lateinit var noEntryLayout: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The application is read from the global ZOHOCreator state, while the component and the
        // failed-entries flag come from this activity's intent extras.
        val zcApplication = ZOHOCreator.currentApplication
        val zcComponent = intent.getParcelableExtra<ZCComponent>("ZCCOMPONENT")
        val isFailedEntries = intent.getBooleanExtra("ISFAILEDENTRIES", false)
        fromComp = intent.getBooleanExtra("FROM_COMPONENT_ACTIVITY", false)

        // The theme is applied before setContentView so the layout inflates with the application's
        // theme colour.
        zcApplication?.let {
            ZCBaseUtil.setTheme(it.themeColor, this)
        }
        
        setContentView(R.layout.offlineformentriesscreen)
        
        // ViewModelProvider returns the same view model instance across configuration changes of
        // this activity.
        viewModel = ViewModelProvider(this).get(OfflineRecordsViewModel::class.java)
        
        // Check if the application and component information is valid.
        if (zcApplication == null || zcComponent == null) {
            // Finish the current activity.
            finish()
            // Return from the function.
            return
        }
        setActivityZCObjects()
        viewModel.initialize(zcApplication, zcComponent, isFailedEntries)
        
        // Stores this component as the global current component; the failed-entry click handler
        // below sets it again before opening the form.
        ZOHOCreator.currentComponent = zcComponent
        
        val baseView = findViewById<RelativeLayout>(R.id.offline_entries_list_parent_layout)
        // Toolbar shown on the page
        val toolBar = findViewById<Toolbar>(R.id.toolbar)
        // Action bar title text view
        actionBarTitleTextView = findViewById(R.id.actionBarTitle)
        // Recycler view showing the records
        recyclerView = findViewById(R.id.offlineformlistview)
        // Layout showing message no record found
        noRecLayout = findViewById<LinearLayout>(R.id.no_offline_entries_layout)
        val actionButton = findViewById<ZCCustomButton>(R.id.remove_from_offline)
        noEntryLayout = findViewById<LinearLayout>(R.id.offlineentriesemptylayout)
        actionBarTitleTextView.setTextStyle(ZCCustomTextStyle.SEMI_BOLD)
        // The title is cleared because the custom actionBarTitle text view shows the title.
        toolBar.title = ""
        setSupportActionBar(toolBar)
        ZCBaseUtil.setTitleBarFromTheme(this , toolBar, 1, "")
        
        setListenerForToolbarButtons(toolBar)

        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // A vertical, non-reversed list with a divider drawn between rows.
        recyclerView.setLayoutManager(layoutManager)
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        recyclerView.addItemDecoration(dividerItemDecoration)
        actionButton.setIsFixedFontSize(false)
        /**
         *
         * Do not auto size this textview
         *
         */
        findViewById<ZCCustomTextView>(R.id.offline_message).setIsFixedFontSize(true)
        findViewById<ZCCustomTextView>(R.id.noentries).setIsFixedFontSize(true)
        
        // Listing down to changes made in the liveData
        addObservers(baseView)

        // The observers are registered before this fetch, so its result is delivered to
        // performActionsAfterDataReceived through dataInfoLiveData.
        val zcAsyncProperties = asyncProperties(viewModel) { }
        viewModel.fetchOfflineEntries(zcAsyncProperties)
    }

    /**
     * Both observers first pass each resource to the shared default screen handling, and only add
     * their own work on SUCCESS.
     */
    private fun addObservers(baseView: View) {
        viewModel.dataInfoLiveData.observe(this) {
            ZCBaseUtilKt.doDefaultScreenHandlingForResource(this, baseView, it)
            when (it.status) {
                ResourceStatus.SUCCESS -> {
                    performActionsAfterDataReceived()
                }
                else -> {}
            }
        }

        viewModel.deleteActionLiveDataEvent.observe(this) {
            ZCBaseUtilKt.doDefaultScreenHandlingForResource(this, baseView, it)
            when (it.status) {
                ResourceStatus.SUCCESS -> {
                    // On success, data must be non-null. Posting the refreshed list into
                    // dataInfoLiveData triggers the first observer, which rebuilds the adapter and
                    // the empty-state views.
                    viewModel.dataInfoLiveData.postValue(
                        Resource.success(it.data!!.refreshedData, it.asyncProperties)
                    )
                    // A count of 3 gets the plural message; 1 gets the singular one, and so does
                    // 0.
                    if (it.data!!.deletedRecordsCount > 1) {
                        ZCToast.makeText(
                            applicationContext,
                            this@OfflineFormActivity.resources
                                .getString(R.string.recordlisting_message_confirmation_deletedsuccessfully_plural),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        ZCToast.makeText(
                            applicationContext,
                            this@OfflineFormActivity.resources
                                .getString(R.string.recordlisting_message_confirmation_deletedsuccessfully),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * To perform all the actions which needs to be done after the offline entries are fetched
     * successfully.
     */
    private fun performActionsAfterDataReceived() {
        // All three views are reset before the record count decides which one stays visible.
        noRecLayout.visibility = View.GONE
        noEntryLayout.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
        // The records are read from the LiveData's current value rather than passed in, so this
        // method uses whatever was last set on dataInfoLiveData.
        val recordsList = viewModel.dataInfoLiveData.value?.data?.records
        if (recordsList.isNullOrEmpty()) {
            recyclerView.visibility = View.GONE
            // An empty failed-entries list finishes the activity, and also fills the no-record
            // layout with the access-in-offline message and the component name as the title.
            if (viewModel.isFailedEntries) {
                this@OfflineFormActivity.finish()
                noRecLayout.visibility = View.VISIBLE
                actionBarTitleTextView.text = viewModel.zcComponent!!.componentName
                findViewById<ZCCustomTextView>(R.id.offline_message).text =
                    this@OfflineFormActivity.getString(R.string.offline_message_accessinoffline)
            } else {
                noEntryLayout.visibility = View.VISIBLE
            }
            // With nothing to delete, the delete menu item is hidden on the next menu preparation.
            deleteVisibility = false
            invalidateOptionsMenu()
            return
        }
        // The delete menu item is offered only for failed entries reached other than from the
        // component screen.
        if (viewModel.isFailedEntries && fromComp.not()) {
            deleteVisibility = true
            invalidateOptionsMenu()
        }
        noRecLayout.visibility = View.GONE

        // If there is only one failed entry, filling the details in the failed entry form and starting the activity
        if (recordsList.size == 1 && viewModel.isFailedEntries && fromComp) {
            fromComp = false
            // The single record is handed to the form through setUserObject under
            // "FAILEDENTRYRECORD", and no adapter is built. Request code 1 makes onActivityResult
            // refetch only when the form returns RESULT_OK.
            val addEntryIntent = Intent(this, FormActivity::class.java)
            addEntryIntent.putExtra("OFFLINE_ENTRY_EDIT", true)
            addEntryIntent.putExtra("ISFAILEDENTRY", true)
            addEntryIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            addEntryIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            ZCBaseUtil.setUserObject("FAILEDENTRYRECORD", recordsList[0])
            startActivityForResult(addEntryIntent, 1)
            return
        }
        val offlineListAdapter = OfflineRecordsListAdapter(this, recordsList)
        // The adapter's animation flag is on while the adapter is attached, and the posted
        // runnable turns it off after the next layout pass.
        offlineListAdapter.setAnimationRunningForOffline(true)
        recyclerView.adapter = offlineListAdapter
        recyclerView.post { offlineListAdapter.setAnimationRunningForOffline(false) }
        offlineListAdapter.setOnItemClickListener(object :
            OfflineRecordsListAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, record: ZCRecord) {
                // A failed entry opens FormActivity for editing with the tapped record. Any other
                // entry opens the detail list at the tapped position, using the offline-entries
                // list helper named by its class name.
                if (viewModel.isFailedEntries) {
                    val zcApplication = viewModel.zcApplication
                    // The global application and component are set from the view model before
                    // FormActivity is started.
                    ZOHOCreator.currentApplication = zcApplication
                    ZOHOCreator.currentComponent = viewModel.zcComponent
                    val formIntent = Intent(this@OfflineFormActivity, FormActivity::class.java)
                    formIntent.putExtra("OFFLINE_ENTRY_EDIT", true)
                    formIntent.putExtra("ISFAILEDENTRY", true)
                    ZCBaseUtil.setUserObject("FAILEDENTRYRECORD", recordsList[position])
                    startActivityForResult(formIntent, 1)
                } else {
                    val detailViewListActivity = Intent(
                        this@OfflineFormActivity,
                        DetailViewListActivity::class.java
                    )
                    detailViewListActivity.putExtra(
                        "LIST_VIEW_MODEL_HELPER",
                        ListViewModelHelperImplForOfflineEntries::class.java.name
                    )
                    detailViewListActivity.putExtra("OFFLINE_ENTRIES", true)
                    detailViewListActivity.putExtra("IS_OFFLINE_ENTRIES_UNSYNCED", true)
                    detailViewListActivity.putExtra("FROM", "VIEW")
                    detailViewListActivity.putExtra("POSITION", position)
                    // Request code 2 makes onActivityResult refetch the entries whatever result
                    // the detail screen returns.
                    startActivityForResult(
                        detailViewListActivity,
                        2
                    )
                }
            }

            // Swipe delete of a single record; its result arrives through
            // deleteActionLiveDataEvent, which also shows the toast.
            override fun onDeleteAction(record: ZCRecord) {
                val deleteMessage = ZCViewUtil.getMessage(
                    this@OfflineFormActivity,
                    ZOHOCreator.currentView,
                    R.string.recordsummary_deleteconfirmation
                )
                val alertDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(
                    this@OfflineFormActivity,
                    "",
                    deleteMessage,
                    resources.getString(R.string.ui_label_ok)
                )
                // Any dismissal of the dialog closes the open swipe menu, whether the user
                // confirmed or cancelled.
                alertDialog.setOnDismissListener { offlineListAdapter.smoothCloseSwipeMenu() }
                val positiveButton =
                    ZCBaseUtil.getAlertDialogButton(alertDialog, DialogInterface.BUTTON_POSITIVE)
                positiveButton.setOnClickListener {
                    val zcAsyncProperties = asyncProperties(viewModel) { }
                    // The form comes from the view model's LiveData, and the record is wrapped in
                    // a one-element list because the delete call takes a list.
                    viewModel.deleteRecordsFromOffline(
                        viewModel.requireZCFormFromLiveData(),
                        mutableListOf(record),
                        zcAsyncProperties
                    )
                    offlineListAdapter.closeSwipeMenu()
                    alertDialog.dismiss()
                }
            }
        })
        // For a component named Orders, the title becomes "Orders " followed by the entries label
        // in lower case, using the default locale.
        actionBarTitleTextView.text = viewModel.zcComponent!!.componentName.plus(" ")
            .plus(resources.getString(R.string.form_selectscreen_label_entries).lowercase(Locale.getDefault()))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.add_record_offline, menu)
        val addIcon = menu.findItem(R.id.action_add_offline)
        val fontIconDrawable = FontIconDrawable(this, this.getString(R.string.icon_add), 17, -1)
        addIcon.icon = fontIconDrawable
        val deleteIcon = menu.findItem(R.id.action_delete_offline)
        deleteIcon.icon = FontIconDrawable(this, this.getString(R.string.icon_delete), 17, -1)
        // Tint starts at -1, the theme colour replaces it when an application is set, and a
        // ZCTheme.menuIconColor starting with "#" (for example "#FF0000") overrides both.
        var tintColor = -1
        viewModel.zcApplication?.let {
            tintColor = ZCBaseUtilKt.getThemeColorForMenuIcon(this, it.themeColor)
        }
        if (ZCTheme.menuIconColor.startsWith("#")) {
            tintColor = Color.parseColor(ZCTheme.menuIconColor)
        }
        addIcon.icon?.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP)
        deleteIcon.icon?.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)
        // Items are looked up by index, so this depends on add being first and delete second in
        // add_record_offline.
        menu.getItem(0).isVisible = addIconVisibility
        menu.getItem(1).isVisible = deleteVisibility
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_add_offline) {
            val addEntryIntent = Intent(this, FormActivity::class.java)
            addEntryIntent.putExtra("FROM_OFFLINE", true)
            // Request code 3 makes onActivityResult refetch the entries when the add form returns.
            startActivityForResult(addEntryIntent, 3)
            return true
        }
        if (item.itemId == R.id.action_delete_offline) {
            // The delete item becomes visible only in the non-empty branch of
            // performActionsAfterDataReceived, which sets this adapter in the same call.
            val offlineListAdapter = recyclerView.adapter as OfflineRecordsListAdapter
            // Delete works in two steps: the first tap turns on selection mode, and a later tap
            // with checked items asks for confirmation.
            if (offlineListAdapter.isDeleteEnabled) {
                val deleteRecords = offlineListAdapter.checkedItems
                if (deleteRecords.isNotEmpty()) {
                    val deleteMessage = if (deleteRecords.size > 1) {
                        resources.getString(R.string.recordlisting_message_confirmation_deletefailedentry_plural)
                    } else if (deleteRecords.size == 1) {
                        resources.getString(R.string.recordlisting_message_confirmation_deletefailedentry)
                    } else {
                        ""
                    }
                    val alertDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(
                        this,
                        "",
                        deleteMessage,
                        resources.getString(R.string.ui_label_ok)
                    )
                    // The dialog cannot be cancelled, so the user must pick one of its buttons.
                    alertDialog.setCancelable(false)
                    val positiveButton =
                        ZCBaseUtil.getAlertDialogButton(alertDialog, DialogInterface.BUTTON_POSITIVE)
                    positiveButton.setOnClickListener {
                        val zcAsyncProperties =
                            asyncProperties(viewModel) { }
                        // The checked records are deleted in one call, and the toast count comes
                        // from the result.
                        viewModel.deleteRecordsFromOffline(
                            viewModel.requireZCFormFromLiveData(),
                            deleteRecords,
                            zcAsyncProperties
                        )
                        alertDialog.dismiss()
                    }
                }
            } else {
                toggleDeleteAction(true)
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * To toggle the delete action on and off
     *
     * @param isEnabled Show the delete icons and let the user select multiple records to delete when it passes true.
     * Hide the delete icons and make the user unable to select multiple records to delete when it passes false.
     *
     */
    private fun toggleDeleteAction(isEnabled: Boolean) {
        // Returns silently when no adapter has been set, for example before any data has arrived
        // or when the list was empty.
        val offlineListAdapter = recyclerView.adapter as OfflineRecordsListAdapter? ?: return
        offlineListAdapter.setDeleteEnabled(isEnabled)
        offlineListAdapter.setAnimationRunningForOffline(true)
        // Every row is rebound so each one shows or hides its selection controls in line with the
        // new mode.
        offlineListAdapter.notifyDataSetChanged()
        recyclerView.post { offlineListAdapter.setAnimationRunningForOffline(false) }
    }

    override fun onBackPressed() {
        // When selection mode is on, back only leaves it; otherwise the default back handling runs.
        val offlineListAdapter = recyclerView.adapter as OfflineRecordsListAdapter?
        if (offlineListAdapter != null && offlineListAdapter.isDeleteEnabled) {
            toggleDeleteAction(false)
            return
        }
        super.onBackPressed()
    }

    private fun setListenerForToolbarButtons(toolbar: Toolbar) {
        val actionBack = toolbar.findViewById<RelativeLayout>(R.id.backCancelActionLayout)
        // The toolbar back button goes through onBackPressed, so it also leaves selection mode
        // first instead of closing the screen.
        actionBack.setOnClickListener { onBackPressed() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request codes 4, 3 and 2 refetch the entries whatever the result code; code 1, the
        // failed-entry edit form, refetches only on RESULT_OK.
        when (requestCode) {
            4,
            3,
            2 -> {
                val zcAsyncProperties = asyncProperties(viewModel) { }
                viewModel.fetchOfflineEntries(zcAsyncProperties)
            }

            // Edit entry
            1 -> {
                if (resultCode == RESULT_OK) {
                    val zcAsyncProperties = asyncProperties(viewModel) { }
                    viewModel.fetchOfflineEntries(zcAsyncProperties)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        setCurrentZCObjects()
    }

    companion object
}
