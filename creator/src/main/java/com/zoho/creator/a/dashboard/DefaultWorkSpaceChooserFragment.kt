/*
 * Observers are attached before fetchWorkSpaces runs. Each successful load builds a new adapter
 * from the workspace list, and a tap sends that row's workspace to setDefaultWorkSpace. When that
 * change succeeds, the fragment sets RESULT_OK and closes the activity.
 */
package com.zoho.creator.a.dashboard

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.zoho.creator.a.R
import com.zoho.creator.a.dashboard.adapters.WorkSpaceListAdapter
import com.zoho.creator.a.viewmodel.DashboardOptionViewModel
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.ResourceStatus

/** The user's workspaces, the default ticked; choosing one makes it the default and closes with RESULT_OK. */
class DefaultWorkSpaceChooserFragment : DashboardListFragment() {

    private lateinit var viewModel: DashboardOptionViewModel
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity()
        // Scoped to the activity, so other screens of the same activity share this model and its
        // data.
        viewModel = ViewModelProvider(activity)[DashboardOptionViewModel::class.java]
        // Pull-to-refresh is switched off, so the list is never reloaded by a swipe.
        view.findViewById<View>(R.id.dashboard_options_SwipeRefreshLayout).isEnabled = false
        val recyclerView = view.findViewById<CustomRecyclerView>(R.id.dashboard_options_custom_recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        viewModel.workSpaceInfoLiveData.observe(viewLifecycleOwner) { resource ->
            ZCBaseUtilKt.doDefaultScreenHandlingForResource(activity, view, resource)
            val workSpaceInfo = resource.data
            // The default handling runs for every status; only a successful load with data builds
            // the list.
            if (resource.status != ResourceStatus.SUCCESS || workSpaceInfo == null) return@observe
            val adapter = WorkSpaceListAdapter(activity, workSpaceInfo.workSpaceList, workSpaceInfo.defaultWorkSpace)
            adapter.setOnItemClickListener(object : WorkSpaceListAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    // Empty properties: unlike screenCall, this request names no loader or error
                    // page.
                    viewModel.setDefaultWorkSpace(adapter.getItem(position), asyncProperties(viewModel) {})
                }
            })
            recyclerView.adapter = adapter
        }
        viewModel.defaultWorkSpaceChangedLiveData.observe(viewLifecycleOwner) { resource ->
            ZCBaseUtilKt.doDefaultScreenHandlingForResource(activity, view, resource)
            if (resource.status == ResourceStatus.SUCCESS) {
                // The result is set before finish so that the caller receives it.
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
        }
        viewModel.fetchWorkSpaces(screenCall(viewModel))
    }
}
