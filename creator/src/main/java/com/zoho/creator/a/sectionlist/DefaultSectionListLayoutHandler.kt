/*
 * Manages the dashboard's non-list UI: an error text, an incomplete-setup message stub, and a
 * banner that counts pending offline entries. initUIObjects looks up the error views and should
 * run before handleError, whose safe calls otherwise do nothing. configureOfflineEntriesLayout
 * records the banner, asks the view model to update its offline entry data, and observes that
 * LiveData for the activity's lifecycle. Each emission goes first to the callback and then, if a
 * banner was given, sets its visibility, color, text and click target.
 */
package com.zoho.creator.a.sectionlist

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewStub
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.zoho.creator.a.DashboardOptionsActivity
import com.zoho.creator.a.R
import com.zoho.creator.a.dashboard.OfflineFormActivity
import com.zoho.creator.a.viewmodel.ApplicationDashboardViewModel
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView

/**
 * Handles UI operations for Components dashboard.
 * This includes error handling, the empty state UI and the offline entries layout.
 */
class DefaultSectionListLayoutHandler(
    private val activity: ZCBaseActivity, 
    private val viewModel: ApplicationDashboardViewModel, 
    private val defaultUIHandlerCallback: SectionListLayoutConstructor.DefaultUIHandlerCallback
) {
    private var noComponentsAvailableTxtView: ZCCustomTextView? = null
    private var offlineEntriesLayout: RelativeLayout? = null
    private var offlineEntriesCountTextView: ZCCustomTextView? = null
    private var messageLayout: ViewStub? = null

    /**
     * Initializes the UI objects for Components list activity.
     */
    fun initUIObjects() {
        noComponentsAvailableTxtView = activity.findViewById(R.id.textview_to_display_no_components_available)
        messageLayout = activity.findViewById(R.id.message_layout_container)
    }

    /**
     * Configures the offline entries layout and observes offline entry updates.
     * @param relativeLayout The relative layout containing offline entries info.
     */
    fun configureOfflineEntriesLayout(relativeLayout: RelativeLayout?) {
        // With a null layout nothing is stored or updated, yet the observer is still registered so
        // the callback keeps receiving offline data.
        if (relativeLayout != null) {
            offlineEntriesLayout = relativeLayout
            offlineEntriesCountTextView = offlineEntriesLayout!!.findViewById<View>(R.id.OfflineEntriesCountLayout_TextView_ComponentsInBottomBar) as ZCCustomTextView
            // Raised above its sibling views so the banner is not drawn behind them.
            offlineEntriesLayout!!.bringToFront()
            offlineEntriesLayout!!.requestFocus()
            viewModel.updateOfflineEntry()
        }
        // Each call adds a new observer tied to the activity lifecycle, so calling this method
        // more than once delivers every update more than once.
        setOfflineEntriesObserver()
    }

    private fun setOfflineEntriesObserver() {
        viewModel.offlineDataModelLiveData.observe(
            activity, 
            { offlineEntryDataModel ->
                defaultUIHandlerCallback.sendOfflineEntryDataUpdateCallback(offlineEntryDataModel)
                
                // Returns only after the callback has run, so the callback is updated even when no
                // banner exists.
                if (offlineEntriesLayout == null) {
                    return@observe
                }
                
                // A null model or a count of zero hides the banner; any positive count shows it.
                if (offlineEntryDataModel != null && offlineEntryDataModel.recordsCount > 0) {
                    offlineEntriesLayout?.bringToFront()
                    offlineEntriesLayout?.requestFocus()
                    
                    if (offlineEntriesLayout?.visibility != View.VISIBLE) {
                        offlineEntriesLayout?.visibility = View.VISIBLE
                    }
                    
                    // The listener is replaced on each update so a click uses the newest model.
                    setOnClickListenerForOfflineEntriesLayout(offlineEntriesLayout, offlineEntryDataModel)
                    
                    if (offlineEntryDataModel.isFailedEntries) {
                        offlineEntriesLayout?.setBackgroundColor(Color.parseColor("#F0492D"))
                        
                        // One entry uses a singular string; otherwise the count is prefixed, e.g.
                        // 3 gives "3 " followed by the failed-entries label.
                        if (offlineEntryDataModel.recordsCount == 1) {
                            offlineEntriesCountTextView?.text = activity.resources.getString(R.string.one_failed_entry)
                        } else {
                            offlineEntriesCountTextView?.text = offlineEntryDataModel.recordsCount.toString() + " " + activity.resources.getString(
                                R.string.ui_label_failedentries
                            )
                        }
                    } else {
                        // Entries that have not failed use the theme color instead of the fixed
                        // color parsed above.
                        offlineEntriesLayout?.setBackgroundColor(ContextCompat.getColor(activity, R.color.theme_color_one))
                        
                        if (offlineEntryDataModel.recordsCount == 1) {
                            offlineEntriesCountTextView?.text = activity.resources.getString(R.string.one_offline_entry)
                        } else {
                            offlineEntriesCountTextView?.text = offlineEntryDataModel.recordsCount.toString() + " " + activity.resources.getString(
                                R.string.applicationlist_label_offlineentries
                            )
                        }
                    }
                } else {
                    offlineEntriesLayout?.visibility = View.GONE
                }
            }
        )
    }

    private fun setOnClickListenerForOfflineEntriesLayout(
        relativeLayout: RelativeLayout?, 
        offlineEntryDataModel: ApplicationDashboardViewModel.OfflineEntryDataModel
    ) {
        relativeLayout?.setOnClickListener {
            // A single entry opens the offline form directly, with its component reference when
            // the model has one; more entries open DashboardOptionsActivity with fixed extras.
            if (offlineEntryDataModel.recordsCount == 1) {
                val intent = Intent(activity, OfflineFormActivity::class.java)
                
                if (offlineEntryDataModel.singleComponentReference != null) {
                    intent.putExtra("ZCCOMPONENT", offlineEntryDataModel.singleComponentReference)
                }
                
                // This extra is filled from network availability at click time, not from the
                // model's isFailedEntries.
                intent.putExtra("ISFAILEDENTRIES", ZCBaseUtil.isNetworkAvailable(activity))
                intent.putExtra("FROM_COMPONENT_ACTIVITY", true)
                
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                // REORDER_TO_FRONT brings an existing OfflineFormActivity instance forward instead
                // of starting another, and NO_ANIMATION suppresses the transition.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                
                activity.startActivity(intent)
            } else {
                val intent = Intent(activity, DashboardOptionsActivity::class.java)
                intent.putExtra("POSITION", 2)
                intent.putExtra("FROM_OFFLINE", false)
                intent.putExtra("OFFLINE_ENTRY_EDIT", false)
                intent.putExtra("FROM_COMPONENTS", true)
                intent.putExtra("LOAD_SCREEN", 4)
                activity.startActivity(intent)
            }
        }
    }

    /**
     * Handles an error scenario and updates the UI.
     * @param errorData The error data containing error information.
     */
    fun handleError(errorData: ErrorData) {
        // Only these two error types change the UI; any other ErrorData leaves it as it is.
        when (errorData) {
            is GenericError -> {
                // Shows the error's own message in the no-components text view.
                noComponentsAvailableTxtView?.text = errorData.message
                noComponentsAvailableTxtView?.visibility = View.VISIBLE
            }
            is WorkAppSetupInCompleteError -> {
                noComponentsAvailableTxtView?.visibility = View.GONE
                // messageLayout is a ViewStub: making it visible inflates its layout, which the
                // title and description lookups that follow depend on.
                messageLayout?.visibility = View.VISIBLE
                activity.findViewById<ZCCustomTextView>(R.id.title_msg_textview)?.setText(R.string.sectionlist_workapp_incompletesetup_titlemsg)
                activity.findViewById<ZCCustomTextView>(R.id.description_msg_textview)?.setText(R.string.sectionlist_workapp_incompletesetup_errormsg)
            }
        }
    }
}
