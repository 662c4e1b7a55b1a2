package com.zoho.creator.a.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.zoho.creator.a.R
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.viewmodel.BaseViewModel

/**
 * A dashboard screen that is one list (fragment_notification_list_layout: pull-to-refresh list,
 * empty text, loader and error page). Its view is kept for the container; it reloads nothing
 * unless it says so.
 */
abstract class DashboardListFragment : ZCFragment() {

    private var fragmentView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_notification_list_layout, container, false).also { fragmentView = it }

    override fun getFragmentView(): View? = fragmentView

    override fun reloadComponent() {}

    /** A background call of [viewModel] that shows this screen's loader and error page. */
    protected fun screenCall(viewModel: BaseViewModel): AsyncProperties = asyncProperties(viewModel) {
        progressbarId = R.id.relativelayout_progressbar
        networkErrorId = R.id.networkerrorlayout
    }

    /** A plain list in place of the pull-to-refresh list, for screens with nothing to refresh. */
    protected fun plainList(view: View): ListView {
        view.findViewById<View>(R.id.dashboard_options_SwipeRefreshLayout).visibility = View.GONE
        return ListView(requireActivity()).also { (view as ViewGroup).addView(it, 0) }
    }
}
