/*
 * Shows the "filter by" choices for the dashboard's application list and returns the chosen one to
 * the calling activity. onCreateView reads four arguments and hands them to
 * FilterFragmentListAdapter: the selected option, the workspace name, the available filter ids and
 * the workspace names. The adapter lists the filter ids first. Only when there are workspaces does
 * it add a header row and then one row per workspace name. The current choice carries a tick icon.
 * Tapping any row sets RESULT_OK with "Selected_Option" and "Selected_Workspace_Name" extras and
 * finishes the activity.
 */
package com.zoho.creator.a

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.creator.customviews.customrecyclerview.AbstractBaseAdapter
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolderWithoutSwipe
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment

class ApplicationFilterFragment : ZCFragment() {
    
    companion object {
    }

    private var mActivity: ZCBaseActivity? = null
    private var deviceDensity: Float = 1.0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host must be a ZCBaseActivity, and onCreateView relies on mActivity being set here
        // before any view is created.
        mActivity = activity as ZCBaseActivity
        deviceDensity = mActivity!!.resources.displayMetrics.density
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = mActivity!!.layoutInflater.inflate(R.layout.fragment_application_filter_layout, null)
        // The toolbar belongs to the activity, not this fragment's layout. Its title is replaced
        // only when the activity has one.
        val toolBar = mActivity!!.findViewById<Toolbar>(R.id.activityToolBar)
        if (toolBar != null) {
            val textView = toolBar.findViewById<ZCCustomTextView>(R.id.actionBarTitle)
            textView.text = mActivity!!.resources.getString(R.string.approval_message_filterby)
        }

        // Missing arguments fall back to option 1, no workspace name, and a filter list of just id
        // 1.
        val selectedOption = arguments?.getInt("Selected_Option", 1) ?: 1
        val selectedWorkspaceName = arguments?.getString("Selected_Workspace_Name", null)
        
        val availableFilters = arguments?.getIntegerArrayList("Available_Filters")
        val defaultFiltersList = availableFilters ?: arrayListOf(1)

        val workspaceNameList = arguments?.getStringArrayList("WorkspaceNameList")

        val recyclerView = view.findViewById<CustomRecyclerView>(R.id.application_filter_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
        // The selection is stored before the adapter is attached, so the first bind already shows
        // the tick.
        val adapter = FilterFragmentListAdapter(mActivity!!, defaultFiltersList, workspaceNameList)
        adapter.setSelectedOption(selectedOption, selectedWorkspaceName)
        recyclerView.adapter = adapter

        return view
    }

    override fun getFragmentView(): View? {
        return null
    }

    override fun reloadComponent() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Rows are laid out as filter ids, then a header, then workspace names. With filters [1,2,3]
     * and workspaces ["A","B"], getItemCount gives 3+2+1=6. Position 3 is the header, and position
     * 5 maps to workspace index 5-3-1=1, which is "B".
     */
    private class FilterFragmentListAdapter(
        private val activity: ZCBaseActivity,
        private val defaultFilters: List<Int>,
        private val workSpaceNameList: List<String>?
    ) : AbstractBaseAdapter<RecyclerView.ViewHolder>() {

        companion object {
            private const val TYPE_NORMAL_VIEW = 1
            private const val TYPE_HEADER_VIEW = 2
        }
        private var layoutInflater: LayoutInflater = LayoutInflater.from(activity)
        /**
         * -1 matches no filter id, so no row is ticked until setSelectedOption runs.
         */
        private var selectedFilterId: Int = -1
        private var selectedWorkSpaceName: String? = null
        /**
         * Built once and shared by every row that needs the tick.
         */
        private val tickIconDrawable: FontIconDrawable = FontIconDrawable(
            activity,
            activity.resources.getString(R.string.icon_checkbox_tick),
            15,
            ContextCompat.getColor(activity, R.color.default_creator_theme_color)
        )

        override fun getItemViewType(position: Int): Int {
            // The position equal to the filter count is the header. Without workspaces the count
            // equals the filter count, so this position never occurs.
            if (position == defaultFilters.size) {
                return TYPE_HEADER_VIEW
            }
            return TYPE_NORMAL_VIEW
        }

        /**
         * Only stores the choice and does not refresh any rows. On a tap the activity is finished
         * right after.
         */
        fun setSelectedOption(selectedFilterId: Int, selectedWorkSpaceName: String?) {
            this.selectedFilterId = selectedFilterId
            this.selectedWorkSpaceName = selectedWorkSpaceName
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val customTextViewHolder: CustomBaseViewHolderWithoutSwipe
            if (viewType == TYPE_HEADER_VIEW) {
                val view = layoutInflater.inflate(R.layout.application_filter_header_layout, parent, false)
                customTextViewHolder = HeaderItemHolder(view)
                customTextViewHolder.headerTextView = view.findViewById(R.id.application_filter_header_item_textView)
            } else {
                val view = layoutInflater.inflate(R.layout.application_filter_item_layout, parent, false)
                customTextViewHolder = NormalItemHolder(view)
                customTextViewHolder.textView = view.findViewById(R.id.application_filter_item_textView)
            }
            return customTextViewHolder
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is NormalItemHolder) {
                val filterOption: Int
                val workSpaceName: String?
                if (position < defaultFilters.size) {
                    filterOption = defaultFilters[position]
                    workSpaceName = null
                    // Ids 1, 2, 3, 4 and 6 have labels. Id 5 is used for workspace rows, and any
                    // other id shows empty text.
                    holder.textView.text = when (filterOption) {
                        1 -> activity.getString(R.string.creatordashboard_label_allmyapplications)
                        2 -> activity.getString(R.string.creatordashboard_label_ownedbyme)
                        3 -> activity.getString(R.string.creatordashboard_label_sharedwithme)
                        4 -> activity.getString(R.string.creatordashboard_label_sharedwithmygroupes)
                        6 -> activity.getString(R.string.creatordashboard_label_createdbyme)
                        else -> ""
                    }
                    // The drawable is set or cleared on every bind because recycled holders may
                    // still carry an earlier tick.
                    if (selectedFilterId == filterOption) {
                        holder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, tickIconDrawable, null)
                    } else {
                        holder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    }
                } else {
                    // Workspace entries come after the header row
                    filterOption = 5
                    // The list is non-null here because getItemCount adds workspace rows only when
                    // it is non-empty. The -1 skips the header row.
                    workSpaceName = workSpaceNameList!![position - defaultFilters.size - 1]
                    holder.textView.text = workSpaceName
                    // A workspace row is ticked only when option 5 is selected and the stored
                    // workspace name matches this row's name.
                    if (selectedFilterId == 5 && selectedWorkSpaceName == workSpaceName) {
                        holder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, tickIconDrawable, null)
                    } else {
                        holder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    }
                }
                // The listener uses the option and name captured in this bind, not the current
                // position.
                holder.itemView.setOnClickListener {
                    setSelectedOption(filterOption, workSpaceName)
                    setResult(filterOption, workSpaceName)
                }
            } else if (holder is HeaderItemHolder) {
                holder.headerTextView.text = activity.getString(R.string.creatordashboard_label_workspaces)
            }
        }

        override fun getItemCount(): Int {
            // A null or empty workspace list leaves out both the header and the workspace rows.
            if (workSpaceNameList.isNullOrEmpty()) {
                return defaultFilters.size
            }
            return defaultFilters.size + workSpaceNameList.size + 1
        }

        /**
         * Delivers the choice to whoever started the activity and closes it, ending this screen
         * together with the fragment.
         */
        private fun setResult(selectedOption: Int, workspaceName: String?) {
            val intent = Intent()
            intent.putExtra("Selected_Option", selectedOption)
            intent.putExtra("Selected_Workspace_Name", workspaceName)
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }

        private class NormalItemHolder(itemView: View) : CustomBaseViewHolderWithoutSwipe(itemView) {
        }

        private class HeaderItemHolder(itemView: View) : CustomBaseViewHolderWithoutSwipe(itemView) {
        }

    }
}
