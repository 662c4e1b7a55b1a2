/*
 * Shows the list of applications to pick for feedback, backed by a FeedbackViewModel scoped to the
 * host activity so the activity and its fragments share one appList. onCreateView inflates the
 * list and the empty-state text. onActivityCreated attaches the adapter and observes appList.
 * onPrepareOptionsMenu hides the done action while this fragment is shown.
 */
package com.zoho.creator.a

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SelectFeedbackApplicationFragment : Fragment() {

    private lateinit var viewModel: FeedbackViewModel
    private lateinit var recyclerView: RecyclerView
    private lateinit var noAppsTextView: TextView

    companion object {
        fun newInstance(): SelectFeedbackApplicationFragment {
            return SelectFeedbackApplicationFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.recycler_layout, container, false)

        // Without this call onPrepareOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true)

        recyclerView = rootView.findViewById(R.id.fragment_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(rootView.context)

        noAppsTextView = rootView.findViewById(R.id.no_apps_textview)

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Getting the ViewModel from requireActivity() gives the same instance the activity and
        // sibling fragments use. By this callback onCreateView has run, so recyclerView and
        // noAppsTextView are initialised.
        viewModel = ViewModelProvider(requireActivity()).get(FeedbackViewModel::class.java)
        val adapter =
            AppListRecyclerViewAdapter(
                requireActivity(),
                viewModel
            )
        recyclerView.adapter = adapter

        viewModel.appList.observe(viewLifecycleOwner,
            Observer {
                // "it?.isEmpty() != false" is true for both null and an empty list. Null shows the
                // generic error text, an empty list shows the no-apps message, and a non-empty
                // list hides the text.
                if (it?.isEmpty() != false) {
                    noAppsTextView.visibility = View.VISIBLE
                    if (it == null) {
                        noAppsTextView.text = getString(R.string.commonerror_erroroccured)
                    } else {
                        noAppsTextView.text = getString(R.string.creatordashboard_message_noappsfound)
                    }
                } else {
                    noAppsTextView.visibility = View.GONE
                }
            })
        super.onActivityCreated(savedInstanceState)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Assumes the menu already contains action_done; findItem returns null otherwise and the
        // call throws.
        menu.findItem(R.id.action_done).isVisible = false
        super.onPrepareOptionsMenu(menu)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
