/*
 * Shows a single-choice list of either sort orders or search operators for one report column,
 * inside a report action container. The mode comes from the "Options_state" argument read in
 * onCreate. setZcColumn, and optionally setZCCondition, must be called before the view is created,
 * because buildListView and the title setup read the column. Tapping an unselected row stores its
 * label in selectedString and asks the container helper to press button 1. onPositiveButtonClicked
 * returns that label under "SELECTED_STRING".
 */
package com.zoho.creator.ui.report.base.actions.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.report.ZCColumn
import com.zoho.creator.framework.model.components.report.ZCCondition
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.report.base.AdapterForChooserList
import com.zoho.creator.ui.report.base.MultiSearchConditionSelectAdapter
import com.zoho.creator.ui.report.base.R
import com.zoho.creator.ui.report.base.ZCViewUtil

import java.util.ArrayList

class OptionsListingFragment : Fragment(), ReportActionFragmentContainerHelper.ActionFragmentListener {

    private lateinit var mActivity: ZCBaseActivity
    /**
     * Picks the list mode: 100 for sort options, 101 for search conditions. It stays 0 when there
     * are no arguments, and then buildListView sets no adapter.
     */
    private var state = 0
    private lateinit var mListview: ListView
    private var noOptionsTextView: ZCCustomTextView? = null
    private var fragmentContainerHelper: ReportActionFragmentContainerHelper? = null

    fun getFragmentContainerHelper(): ReportActionFragmentContainerHelper? {
        return fragmentContainerHelper
    }

    override fun setFragmentContainerHelper(fragmentContainerHelper: ReportActionFragmentContainerHelper?) {
        this.fragmentContainerHelper = fragmentContainerHelper
    }

    private var zcColumn: ZCColumn? = null
    private var zcCondition: ZCCondition? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = requireActivity() as ZCBaseActivity
        if (arguments != null) {
            // getInt returns 0 when the key is absent, so a missing mode behaves like an unknown
            // one.
            state = arguments!!.getInt("Options_state")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.list_options_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mListview = view.findViewById<View>(R.id.listview) as ListView
        // The rounded ripple selector is only applied on newer platform levels; older ones keep
        // the ListView's default selector.
        if (ZCViewUtil.IS_ABOVE_LOLLIPOP) {
            val rippleColor = ContextCompat.getColor(mActivity, R.color.report_default_ripple_color)
            mListview.setSelector(ZCBaseUtilKt.getRoundedSelector(rippleColor, 0, null))
        }
        noOptionsTextView = view.findViewById<View>(R.id.no_options_textview) as ZCCustomTextView
        buildListView()
        // Runs after the list is built. If a helper is attached, it takes its title from the
        // column, so the column must already be set.
        updateContainerConfiguration()
    }

    fun setZcColumn(zcColumn: ZCColumn?) {
        this.zcColumn = zcColumn
    }

    fun setZCCondition(zcCondition: ZCCondition?) {
        this.zcCondition = zcCondition
    }

    private fun buildListView() {
        // 100: sort order options, 101: search condition options
        if (state == 100) {
            val sortOptions = getSortOptions(requireContext())
            // Throws if setZcColumn was not called with a column before the view was created.
            val selectedSortOption = getSelectedSortOption(zcColumn!!)
            val adapter = AdapterForChooserList(
                mActivity,
                sortOptions,
                selectedSortOption
            )
            mListview.adapter = adapter
            mListview.onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id ->
                    if (adapter.isChecked(position)) {
                        return@OnItemClickListener
                    }
                    adapter.toggleChecked(position)
                    selectedString = adapter.getSelectedString()
                    fragmentContainerHelper?.doButtonClick(1)
                }
        } else if (state == 101) {
            val searchConditions = ZCViewUtil.getsearchConditionList(zcColumn, mActivity)
            val zcField: ZCField = zcColumn!!
            val fieldType = zcField.searchFieldType
            // A condition passed through setZCCondition takes precedence over the column's own.
            // Its operator is turned into a display string so the adapter can preselect the
            // matching row.
            val zcCondition = if (this.zcCondition != null) this.zcCondition else zcColumn!!.condition
            val condition = ZCViewUtil.getSearchOperatorString(mActivity, zcCondition!!.getOperator(), fieldType)
            val adapter =
                MultiSearchConditionSelectAdapter(mActivity, searchConditions, condition, true)
            mListview.adapter = adapter
            mListview.onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id ->
                    if (adapter.isValueSelected(position)) {
                        return@OnItemClickListener
                    }
                    adapter.toggleChecked(position)
                    selectedString = adapter.checkedItem
                    fragmentContainerHelper?.doButtonClick(1)
                }
        }
    }

    /**
     * Maps the column's sort value to the same labels getSortOptions produces, so the adapter can
     * mark a row by string equality. For example, a sort value of 2 gives the descending label,
     * which is the second row.
     */
    private fun getSelectedSortOption(zcColumn: ZCColumn): String {
        // 1: ascending, 2: descending, anything else: none
        return when (zcColumn.getSortValue()) {
            1 ->
                mActivity.getString(R.string.recordlisting_label_ascending)
            2 ->
                mActivity.getString(R.string.recordlisting_label_descending)
            else ->
                mActivity.getString(R.string.ui_label_none)
        }
    }

    override fun updateContainerConfiguration() {
        fragmentContainerHelper?.let {
            val title: String? = zcColumn?.displayName
            // Throws if a helper is attached while the column or its display name is null.
            it.setTitle(title!!)
            it.setNegativeButtonAction(1, true)
            // Hides the container button with index 1, the same index that item clicks press
            // through doButtonClick.
            it.setVisibility(1, View.GONE)
        }
    }

    companion object {
        /**
         * Builds a fresh list in the order ascending, descending, none. The labels must stay
         * identical to those in getSelectedSortOption, or no row is shown as selected.
         */
        private fun getSortOptions(context: Context): MutableList<String> {
            val list: MutableList<String> = ArrayList()
            val ascending = context.getString(R.string.recordlisting_label_ascending)
            list.add(ascending)
            val descending = context.getString(R.string.recordlisting_label_descending)
            list.add(descending)
            val none = context.getString(R.string.ui_label_none)
            list.add(none)
            return list
        }
    }

    private var selectedString: String? = null
    /**
     * Always reports RESULT_OK. The bundle value is null if no row was tapped since the fragment
     * was created.
     */
    override fun onPositiveButtonClicked(): ReportActionFragmentContainerHelper.ResultHolder {
        val bundle = Bundle()
        bundle.putString("SELECTED_STRING", selectedString)
        return ReportActionFragmentContainerHelper.ResultHolder(Activity.RESULT_OK, bundle)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
