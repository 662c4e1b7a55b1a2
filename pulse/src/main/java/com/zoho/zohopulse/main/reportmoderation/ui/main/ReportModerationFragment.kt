/*
 * Lists reported items and keeps loading and empty flags in the binding in step with the paging
 * adapter. The view model and its adapter are scoped to this fragment, which lets
 * `ReportedEntityDetailBottomSheetDialog` find the same view model through the fragment manager. A
 * load-state listener drives the flags and is removed when the view goes, because the adapter
 * lives longer than the binding.
 */
package com.zoho.zohopulse.main.reportmoderation.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import com.zoho.zohopulse.databinding.FragmentReportModerationBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/** Reported content (from the home's drawer): each reported post, comment or user, opened to act on. */
class ReportModerationFragment : Fragment() {
    lateinit var binding: FragmentReportModerationBinding
    lateinit var viewModel: ReportEntityViewModel
    /**
     * Kept so `onDestroyView` can remove exactly the listener it added.
     */
    private var loadStateListener: ((CombinedLoadStates) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentReportModerationBinding.inflate(inflater, container, false)
        viewModel = ViewModelProvider(this)[ReportEntityViewModel::class.java]
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.setViewmodel(viewModel)
        binding.setAdapter(viewModel.adapter)
        binding.setType(viewModel.type)
        // Shows loading until the first load state arrives.
        binding.setIsLoading(true)
        // While a refresh is in progress, loading is true. Once it ends with zero items, empty is
        // true. If the refresh ends in an error, both flags are false.
        val listener: (CombinedLoadStates) -> Unit = { states ->
            binding.setIsLoading(states.refresh is LoadState.Loading)
            binding.setIsEmpty(states.refresh is LoadState.NotLoading && viewModel.adapter.itemCount == 0)
        }
        loadStateListener = listener
        viewModel.adapter.addLoadStateListener(listener)
        binding.swipeRefreshLayout.setOnRefreshListener {
            viewModel.adapter.refresh()
            // The pull-to-refresh spinner is hidden at once; from here the loading flag set by the
            // listener reports progress.
            binding.swipeRefreshLayout.isRefreshing = false
        }
        // Tied to the view's lifecycle, so a recreated view starts its own collection and the old
        // one is cancelled.
        viewLifecycleOwner.lifecycleScope.launch { viewModel.entities.collectLatest { viewModel.adapter.submitData(it) } }
        return binding.root
    }

    override fun onDestroyView() {
        // Without this, the adapter held by the view model would keep calling into a destroyed
        // view's binding.
        loadStateListener?.let { viewModel.adapter.removeLoadStateListener(it) }
        loadStateListener = null
        super.onDestroyView()
    }
}
