/*
 * Bottom sheet for one reported item, read from the "itemId" and "type" arguments. It shows the
 * reported content and author from the sheet's own view model, and a paged list of reporters.
 * Accept and delete go to `callBack`, then the sheet closes. `callBack` comes from `newInstance`;
 * after the system recreates the sheet, it falls back to the view model of the
 * `ReportModerationFragment` in the same fragment manager.
 */
package com.zoho.zohopulse.main.reportAction

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.main.reportAction.ui.ReportedEntityViewModel
import com.zoho.zohopulse.main.reportAction.ui.ReportedUserRecyclerViewAdapter
import com.zoho.zohopulse.main.reportmoderation.ui.main.ReportEntityViewModel
import com.zoho.zohopulse.main.reportmoderation.ui.main.ReportModerationFragment
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * One reported entity (arguments "itemId", "type", "streamType"): what was reported, by whom
 * and why; the moderator keeps it (accept the report) or deletes it.
 */
class ReportedEntityDetailBottomSheetDialog : BottomSheetDialogFragment() {
    /**
     * Kept only in this field and not in the arguments, so it is null in any instance the system
     * creates without `newInstance`.
     */
    private var callBack: OnReportActionClickCallBack? = null
    lateinit var viewModel: ReportedEntityViewModel
    /**
     * Lazy because it needs `viewModel`, which is assigned in `onCreateView` before the adapter is
     * first read.
     */
    val adapter by lazy { ReportedUserRecyclerViewAdapter(viewModel) }

    override fun getTheme() = R.style.BottomSheetDialogTheme

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.reported_entity_detail, container, false)
        val itemId = requireArguments().getString("itemId").orEmpty()
        val type = requireArguments().getString("type").orEmpty()
        // Scoped to this sheet, so it survives rotation but not the sheet's dismissal.
        viewModel = ViewModelProvider(this)[ReportedEntityViewModel::class.java]
        // Recreated by the system, the sheet has lost its callback: the reported-content list's
        // view model (which the callback forwards to) takes the actions.
        if (callBack == null) callBack = parentFragmentManager.fragments.firstOrNull { it is ReportModerationFragment }
            ?.let { ViewModelProvider(it)[ReportEntityViewModel::class.java] }
        val content = view.findViewById<TextView>(R.id.reported_content)
        val author = view.findViewById<TextView>(R.id.reported_author)
        viewModel.reportedPostDetailModel.observe(viewLifecycleOwner) { content.text = it.content }
        viewModel.reportedPostUserDetailModel.observe(viewLifecycleOwner) { author.text = it.name }
        val reporters = view.findViewById<RecyclerView>(R.id.reporters_list)
        reporters.layoutManager = LinearLayoutManager(requireContext())
        reporters.adapter = adapter
        // Collection is tied to the view's lifecycle and stops when the view is destroyed;
        // `collectLatest` drops a page submission still in progress when newer paging data
        // arrives.
        viewLifecycleOwner.lifecycleScope.launch { viewModel.reporters(type, itemId).collectLatest { adapter.submitData(it) } }
        // If no callback could be found, both buttons still dismiss the sheet but nothing is sent.
        view.findViewById<View>(R.id.report_accept).setOnClickListener { callBack?.onAcceptClicked(itemId); dismiss() }
        view.findViewById<View>(R.id.report_delete).setOnClickListener { callBack?.onDeleteClicked(itemId); dismiss() }
        return view
    }

    companion object {
        /**
         * Sets the callback after construction, so it never enters the fragment's saved state.
         */
        fun newInstance(callBack: OnReportActionClickCallBack) = ReportedEntityDetailBottomSheetDialog().also { it.callBack = callBack }
    }
}
