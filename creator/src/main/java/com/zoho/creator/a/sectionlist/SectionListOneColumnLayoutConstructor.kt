/*
 * Implements the one-column section-list layout by hosting OneColumnComponentListFragmentKt in
 * R.id.fragment_place and forwarding data, component loads, errors, back presses and the
 * environment layout to it. constructLayoutUI must run first to add that fragment. Until the
 * fragment is present, a component load or an error is parked on the view model as a pending call,
 * and the newer of the two replaces the other.
 */
package com.zoho.creator.a.sectionlist

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.zoho.creator.a.R
import com.zoho.creator.a.viewmodel.ApplicationDashboardViewModel
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.EnvironmentConfigureLayout
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCFragment

class SectionListOneColumnLayoutConstructor(
    activity: ZCBaseActivity,
    viewModel: ApplicationDashboardViewModel,
    private val zcApp: ZCApplication
) : SectionListLayoutConstructor(activity, viewModel) {

    override fun constructLayoutUI() {
        val container =
            activity.findViewById<View>(R.id.offline_entries_layout_for_one_col_layout) as RelativeLayout
        configureOfflineEntriesLayout(container)

        activity.supportFragmentManager.let { fm ->
            val oneColListFragment = fm.findFragmentById(R.id.fragment_place)
            // Replaces only when the slot does not already hold this fragment type, so a fragment
            // restored after recreation keeps its state.
            if (oneColListFragment !is OneColumnComponentListFragmentKt) {
                val componentListFragment = OneColumnComponentListFragmentKt()
                componentListFragment.arguments = Bundle()
                fm.apply {
                    beginTransaction().run {
                        replace(R.id.fragment_place, componentListFragment)
                        // Unlike a plain commit, this does not throw if the activity has already
                        // saved its state, at the cost of the transaction possibly being lost.
                        commitAllowingStateLoss()
                    }
                }
            }

        }
    }

    /**
     * The fragment receives the same list whether or not isFullRefresh is set; if no fragment is
     * attached, the data is dropped.
     */
    override fun setOrRefreshData(sectionList: List<ZCSection>, isFullRefresh: Boolean) {
        val componentListFragment =
            activity.supportFragmentManager.findFragmentById(R.id.fragment_place) as OneColumnComponentListFragmentKt?

        componentListFragment?.setSectionList(sectionList)

    }

    override fun loadComponent(zcComponent: ZCComponent, saveWindow: Boolean) {
        val componentListFragment =
            activity.supportFragmentManager.findFragmentById(R.id.fragment_place) as OneColumnComponentListFragmentKt?
        if (componentListFragment != null) {
            componentListFragment.loadComponent(zcComponent, saveWindow)
        } else {
            // Setting the pending component clears any pending error, so the view model keeps only
            // the most recent request.
            viewModel.pendingLoadComponentCall = zcComponent
            viewModel.pendingErrorCall = null
        }
    }

    override fun internalHandleError(errorData: ErrorData): Boolean {
        val componentListFragment =
            activity.supportFragmentManager.findFragmentById(R.id.fragment_place) as OneColumnComponentListFragmentKt?
        if (componentListFragment != null) {
            componentListFragment.handleError(errorData)
        } else {
            viewModel.pendingLoadComponentCall = null
            viewModel.pendingErrorCall = errorData
        }
        // Always true, even when the error is only parked as pending, so the base class's default
        // handler never runs for this layout.
        return true
    }

    override fun interceptBackPress(): Boolean {
        // Only a ZCFragment in the slot can consume the back press; an empty slot or another
        // fragment type yields false.
        return activity.supportFragmentManager.findFragmentById(R.id.fragment_place).let {
            return@let if (it is ZCFragment) {
                it.interceptBackPressed()
            } else {
                false
            }
        }
    }

    override fun getEnvironmentConfigureLayout(): EnvironmentConfigureLayout? {
        val componentListFragment =
            activity.supportFragmentManager.findFragmentById(R.id.fragment_place) as OneColumnComponentListFragmentKt?
        return componentListFragment?.getEnvironmentConfigureLayout()
    }

}
