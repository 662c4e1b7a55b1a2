/*
 * Shows one application's reports with the offline state of each, from the activity-scoped
 * OfflineSetupViewModel that also serves the first setup step. The fragment observes two LiveData,
 * the component list and the per-component state map, and rebuilds the list adapter when either
 * changes. When the list loads, each report whose offline table already exists on the device is
 * marked stored. A tap acts on the row's current state. A storing report is stopped through the
 * host, a stored one is deleted and marked cancelled, and any other is marked in progress and
 * handed to ApplicationUIHelper to store.
 */
package com.zoho.creator.a

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.lifecycle.ViewModelProvider
import com.zoho.creator.a.viewmodel.OfflineSetupViewModel
import com.zoho.creator.a.viewmodel.OfflineSetupViewModel.OfflineState
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.utils.ZCOfflineUtil
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.a.dashboard.DashboardListFragment
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.interfaces.ApplicationUIHelper

/**
 * Offline setup, second step: an application's reports with where each stands. A tap stores a
 * report offline through the syncing service, stops its storing, or removes it from the device.
 */
class OfflineSetupComponentListFragment : DashboardListFragment() {

    /**
     * Set by the host; while null, tapping a report that is being stored does nothing.
     */
    var mActivityListener: OfflineSyncingFragmentListener? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity()
        // Without the ZC_APPLICATION argument the method returns before anything is observed or
        // fetched, leaving the list empty.
        val application = arguments?.getParcelable<ZCApplication>("ZC_APPLICATION") ?: return
        // Scoped to the activity, so the state map survives going back to the application list and
        // returning.
        val viewModel = ViewModelProvider(activity)[OfflineSetupViewModel::class.java]
        val listView = plainList(view)
        // Shared by refresh and the click listener, and replaced on each successful load, so a
        // tapped position always indexes the list that is on screen.
        var components: List<ZCComponent> = emptyList()
        // Each row is the report name, followed by " · " and its state label when the state map
        // has an entry for it; otherwise the name alone.
        fun refresh() {
            val states = viewModel.componentStates.value.orEmpty()
            listView.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, components.map { component ->
                val state = states[viewModel.keyOf(application, component.componentLinkName)]
                component.componentName + (state?.let { " · " + getString(stateLabel(it)) } ?: "")
            })
        }
        viewModel.componentListLiveData.observe(viewLifecycleOwner) { resource ->
            ZCBaseUtilKt.doDefaultScreenHandlingForResource(activity, view, resource)
            if (resource.status != ResourceStatus.SUCCESS) return@observe
            components = resource.data.orEmpty()
            // For owner "o1", application "crm" and report "orders", the table checked is
            // zcViewOffline_o1_crm_orders; a missing database helper counts as no table.
            components.filter { ZOHOCreator.getRecordDBHelper()?.isTableAvailable(tableName(application, it)) == true }.forEach { viewModel.markAsStored(application, it) }

            refresh()
        }
        // A state change from a tap or from the service relabels the rows without refetching.
        viewModel.componentStates.observe(viewLifecycleOwner) { refresh() }
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val component = components[position]
            // A report with no entry in the map, or with FAILED, falls to the else branch, so
            // tapping starts storing it again.
            when (viewModel.componentStates.value.orEmpty()[viewModel.keyOf(application, component.componentLinkName)]) {
                OfflineState.IN_PROGRESS -> mActivityListener?.stopDownload(application, component)
                OfflineState.STORED -> {
                    // The stored table is removed first; only then is the view model told, so the
                    // label follows the data.
                    ZCOfflineUtil.removeDownloadedZCView(tableName(application, component))
                    viewModel.markAsCancelled(application, component)
                }
                else -> {
                    // Marked before the save starts, so the row already reads as storing when the
                    // adapter is rebuilt.
                    viewModel.markAsInProgress(application, component)
                    ZCBaseDelegate.getHelper(ApplicationUIHelper::class.java)?.saveComponentOfflineInNewOfflineFlow(activity, application, component)
                }
            }
        }
        // Started only after both observers are attached, so the result reaches them.
        viewModel.fetchComponentList(application, screenCall(viewModel))
    }

    /**
     * The same name is used to detect stored reports and to delete them, so both must build it
     * identically.
     */
    private fun tableName(application: ZCApplication, component: ZCComponent) =
        "zcViewOffline_" + application.appOwner + "_" + application.appLinkName + "_" + component.componentLinkName

    /**
     * Every state has a label; FAILED uses the app's generic error string.
     */
    private fun stateLabel(state: OfflineState) = when (state) {
        OfflineState.IN_PROGRESS -> R.string.offline_setup_label_storing
        OfflineState.STORED -> R.string.offline_setup_label_stored
        OfflineState.FAILED -> R.string.commonerror_erroroccured
    }
}
