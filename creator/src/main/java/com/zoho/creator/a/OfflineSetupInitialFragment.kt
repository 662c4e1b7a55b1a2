/*
 * Lists the user's applications for offline setup, read from the activity-scoped
 * OfflineSetupViewModel. Once the list loads successfully, a tap opens
 * OfflineSetupComponentListFragment for that application in the same container. The transaction
 * goes on the back stack, and the host's toolbar is given the application's name.
 */
package com.zoho.creator.a

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.lifecycle.ViewModelProvider
import com.zoho.creator.a.viewmodel.OfflineSetupViewModel
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.a.dashboard.DashboardListFragment
import com.zoho.creator.ui.base.common.ResourceStatus

/** Offline setup, first step: the user's applications; choosing one lists its reports to store offline. */
class OfflineSetupInitialFragment : DashboardListFragment() {

    /**
     * Set by the host; while null, the toolbar title is not changed on a tap.
     */
    var mActivityListener: OfflineSyncingFragmentListener? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity()
        // The same activity-scoped instance the component list uses, so both steps share one state
        // map.
        val viewModel = ViewModelProvider(activity)[OfflineSetupViewModel::class.java]
        val listView = plainList(view)
        viewModel.appListLiveData.observe(viewLifecycleOwner) { resource ->
            ZCBaseUtilKt.doDefaultScreenHandlingForResource(activity, view, resource)
            val applications = resource.data
            // A load that is not successful, or has no data, leaves the previous adapter and
            // listener in place.
            if (resource.status != ResourceStatus.SUCCESS || applications == null) return@observe
            listView.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, applications.map { it.appName })
            // Set again on each load; the listener captures that load's list, so a position
            // indexes the names being shown.
            listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                val fragment = OfflineSetupComponentListFragment()
                // The application goes under the key the component list reads; without it that
                // screen stays empty.
                fragment.arguments = Bundle().apply { putParcelable("ZC_APPLICATION", applications[position]) }
                // Back returns to this list instead of closing the setup.
                parentFragmentManager.beginTransaction().replace(R.id.fragment_place, fragment).addToBackStack(null).commit()
                // An application with no name gives an empty title.
                mActivityListener?.setTitleInToolbar(applications[position].appName ?: "")
            }
        }
        viewModel.fetchAppList(screenCall(viewModel))
    }

}
