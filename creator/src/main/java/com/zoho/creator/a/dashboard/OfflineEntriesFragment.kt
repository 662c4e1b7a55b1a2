/*
 * Lists the components that have offline entries, using data loaded through
 * OfflineEntriesViewModel, and builds the list once the view model reports success. In onCreate
 * the fragment records whether the network is available. That flag picks the screen title, is
 * passed to the adapter, and is sent to OfflineFormActivity, so a connected device shows the
 * failed-entries mode. Tapping a component may set the current application and then opens
 * OfflineFormActivity with request code 1000. Returning from that activity with request code 1000
 * fetches the data again, so the list is rebuilt.
 */
package com.zoho.creator.a.dashboard

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.zoho.creator.a.ApplicationDashboardUtil
import com.zoho.creator.a.R
import com.zoho.creator.a.dashboard.adapters.OfflineComponentListAdapter
import com.zoho.creator.a.viewmodel.OfflineEntriesViewModel
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.ResourceStatus

class OfflineEntriesFragment : ZCFragment() {

    private lateinit var viewModel: OfflineEntriesViewModel
    private lateinit var mActivity: ZCBaseActivity
    /**
     * True means the failed-entries mode; it is set only in onCreate and is never changed
     * afterwards.
     */
    private var showFailedEntries = false

    private lateinit var recyclerView: CustomRecyclerView
    private lateinit var noComponentsAvailableTextview: ZCCustomTextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = requireActivity() as ZCBaseActivity
        viewModel = ViewModelProvider(this).get(OfflineEntriesViewModel::class.java)
        // Read once here, so the mode stays fixed for this fragment even if connectivity changes
        // later.
        showFailedEntries = ZCBaseUtil.isNetworkAvailable(mActivity)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_notification_list_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.dashboard_options_custom_recyclerview)
        noComponentsAvailableTextview = view.findViewById(R.id.noComponentsAvailableTextview)

        recyclerView.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
        noComponentsAvailableTextview.setText(R.string.offline_form_message_noentries)
        // The observer uses viewLifecycleOwner, so updates arriving after onDestroyView do not
        // touch the views found above.
        addObservers(view)
        if(showFailedEntries) {
            fragmentContainer?.setTitleText(getString(R.string.ui_label_failedentries))
        } else {
            fragmentContainer?.setTitleText(getString(R.string.applicationlist_label_offlineentries))
        }
        viewModel.fetchRequiredInfo(viewModel.asyncProperties {})
    }

    private fun addObservers(rootView: View) {
        viewModel.getRequiredInfoUpdatedLiveData().observe(viewLifecycleOwner) {

            // Loading and error screens are handled for every status; the list itself is built
            // only on SUCCESS.
            ZCBaseUtilKt.doDefaultScreenHandlingForResource(mActivity, rootView, it)

            if (it.status == ResourceStatus.SUCCESS) {
                constructLayout()
            }
        }
    }

    private fun constructLayout() {
        val componentsHashMap = viewModel.getComponentsHashMap()
        // A null or empty map shows the no-entries message and hides the list.
        if(componentsHashMap == null || componentsHashMap.isEmpty()) {
            noComponentsAvailableTextview.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else {
            noComponentsAvailableTextview.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            // A new adapter is made on each successful fetch, so a refetch replaces the whole list
            // rather than updating it in place.
            val dashboardOptionsAdapter =
                OfflineComponentListAdapter(mActivity, componentsHashMap, showFailedEntries)
            dashboardOptionsAdapter.setOnItemClickListener(object : OfflineComponentListAdapter.OnItemClickListener {

                override fun onItemClick(component: ZCComponent) {
                    // In the failed-entries mode any component opens. Otherwise a component whose
                    // appOwner is "demo_app_owner" is ignored and the tap does nothing.
                    if (showFailedEntries || (
                                !showFailedEntries &&
                                        "demo_app_owner" != component.appOwner)
                    ) {

                        // Customer portal and individual mobile creator apps keep their current
                        // application. For other apps it is looked up from the view model's app
                        // list by owner, link name and app name. context!! throws if the fragment
                        // is no longer attached.
                        if (!ZCBaseUtil.isCustomerPortalApp(context!!) && !ZCBaseUtil.isIndividualMobileCreatorApp(
                                context!!
                            )
                        ) {
                            ZOHOCreator.setCurrentApplication(
                                ApplicationDashboardUtil.getZCApplicationObjectForCurrentApplication(
                                    viewModel.getZcAppList(),
                                    component.appOwner,
                                    component.appLinkName,
                                    component.zcApp.appName!!
                                )
                            )
                        }

                        // Non-form components copy the offline-support flag of the current
                        // application; the !! throws if no current application is set.
                        if (component.type != ZCComponentType.FORM) {
                            component.setShouldStoredInOffline(ZOHOCreator.getCurrentApplication()!!.isOfflineSupported)
                        }
                        ZCTheme.setLayoutType(1)
                        val offlineIntent = Intent(mActivity, OfflineFormActivity::class.java)
                        offlineIntent.putExtra(
                            "ZCCOMPONENT",
                            component
                        )
                        offlineIntent.putExtra("ISFAILEDENTRIES", showFailedEntries)
                        // Request code 1000 is the value onActivityResult checks before fetching
                        // again.
                        startActivityForResult(
                            offlineIntent,
                            1000
                        )
                    }
                }

            })
            recyclerView.adapter = dashboardOptionsAdapter
        }
    }

    override fun getFragmentView(): View {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    override fun reloadComponent(){
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code, including a cancelled one, triggers a fresh fetch, which rebuilds the
        // list through the observer.
        if(requestCode == 1000) {
            viewModel.fetchRequiredInfo(viewModel.asyncProperties {})
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
