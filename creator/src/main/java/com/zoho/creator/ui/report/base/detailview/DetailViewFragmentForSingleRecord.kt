/*
 * Shows one record as a single data block inside a fragment. onCreate caches the host activity and
 * an inflater, which every later step needs. onViewCreated then inflates the summary layout and
 * buildDetailView fills it: constructSingleBlock builds the card, and constructSingleTableView
 * hands the record's fields to DetailViewTableLayoutBuilderForRecord to build and fill the table.
 * When the activity's intent has ISCRMCHOICES set, a select/cancel menu appears. Select writes the
 * choice at POSITION into a shared ZCRecordValue and finishes the activity with RESULT_OK.
 */
package com.zoho.creator.ui.report.base.detailview

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TableLayout

import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.report.base.R
import com.zoho.creator.ui.report.base.layoutbuilder.DetailViewTableLayoutBuilderForRecord

import java.util.ArrayList

class DetailViewFragmentForSingleRecord(private val record: ZCRecord? = null):ZCFragment() {

    /**
     * Set in onCreate. The host must be a ZCBaseActivity or the cast there throws. Used for
     * resources, intent extras, the result and finish.
     */
    private lateinit var mActivity:ZCBaseActivity
    /**
     * Built from the fragment's context in onCreate and used for the block layout. It is separate
     * from the inflater parameter of onCreateView.
     */
    private lateinit var inflater: LayoutInflater

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = requireActivity() as ZCBaseActivity
        inflater = LayoutInflater.from(requireContext())
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun getFragmentView():View? {
        return null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.myfragmentsummary_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Building waits until here so findViewById works on the inflated view and mActivity has
        // already been set by onCreate.
        buildDetailView(view)
    }

    private fun buildDetailView(view: View) {
        // Density converts dp to px. For example, a padding of 10 at density 2.0 gives 20 px, and
        // toInt truncates any fraction.
        val scale = mActivity.resources.displayMetrics.density
        // parseColor throws IllegalArgumentException if the theme string is not a valid color.
        view.setBackgroundColor(Color.parseColor(ZCTheme.recordSummaryBGColor))
        view.findViewById<View>(R.id.layout1).setPadding((ZCTheme.recordSummaryLeftAndRightPaddingWidth*scale).toInt(), 0, (ZCTheme.recordSummaryLeftAndRightPaddingWidth*scale).toInt(),0)
        view.findViewById<ZCCustomTextView>(R.id.pagenumbrtxt).visibility = View.GONE
        val dataBlocksLayout: LinearLayout = view.findViewById(R.id.datablocks_linear_layout)
        constructSingleBlock(dataBlocksLayout)
    }

    private fun constructSingleBlock(dataBlocksLayout: LinearLayout) {
            val scale = mActivity.resources.displayMetrics.density

            // Inflated with a null parent, so the XML root's layout attributes are dropped and the
            // parent's defaults apply when it is added at the end of this method.
            val datablockSingleItemLayout = inflater.inflate(R.layout.datablock_single_item_layout, null)
            val parentLayout: LinearLayout = datablockSingleItemLayout.findViewById(R.id.datablock_single_item_parent_layout)

            parentLayout.isClickable = true

            parentLayout.background = ZCBaseUtilKt.getDrawableWithDarkModeSupport(mActivity,R.drawable.datablock_single_item_parent_layout_bg,
                    R.color.nine_percent_white)

            val datablockRelatedListProgressBarLayout = RelativeLayout(mActivity)
            // A 20 x 30 dp box converted to px with the current display metrics, for example 40 x
            // 60 px at density 2.0.
            val width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, mActivity.resources.displayMetrics).toInt()
            val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, mActivity.resources.displayMetrics).toInt()
            val progressBarRLParams = RelativeLayout.LayoutParams(width, height)
            val datablockRelatedListProgressBar = ProgressBar(mActivity, null)
            progressBarRLParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            datablockRelatedListProgressBar.layoutParams = progressBarRLParams
            // Top padding of 10 dp, which is 20 px at density 2.0.
            datablockRelatedListProgressBar.setPadding(0, (10 * scale).toInt(), 0, 0)
            datablockRelatedListProgressBarLayout.addView(datablockRelatedListProgressBar)
            // Given a fixed id so this progress-bar container can be looked up by id.
            datablockRelatedListProgressBarLayout.setId(R.id.progressbar_relativelayout_in_summary)
            val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            parentLayout.addView(datablockRelatedListProgressBarLayout,layoutParams)

            datablockSingleItemLayout.findViewById<ZCCustomTextView>(R.id.datablock_title).visibility = View.GONE
            // Both the title and the progress bar are hidden. The record is passed in the
            // constructor, so nothing is loaded here.
            datablockRelatedListProgressBarLayout.visibility = View.GONE
            // The table is added to parentLayout before the block joins dataBlocksLayout, so it
            // sits after the progress-bar container inside the card.
            constructSingleTableView(parentLayout)
            dataBlocksLayout.addView(datablockSingleItemLayout)

    }

    private fun constructSingleTableView(parentLayout:LinearLayout) {
            // One the system re-creates has no record; its activity puts a new one in its place.
            val record = record ?: return
            // The field list keeps the order of the record's values, and a record with no values
            // gives an empty list.
            val reportFieldsToBeDisplayed: ArrayList<Any?> = ArrayList<Any?>()
            val recordValues: MutableList<ZCRecordValue> = record.getValues()
            for (recordValue in recordValues) {
                reportFieldsToBeDisplayed.add(recordValue.getField())
            }
            val layoutBuilder = DetailViewTableLayoutBuilderForRecord(mActivity,this, reportFieldsToBeDisplayed)
            val recordLayout = getDatablockSingleItemLayoutForRecord(record,layoutBuilder)
            parentLayout.addView(recordLayout)
    }

    private fun getDatablockSingleItemLayoutForRecord(record: ZCRecord, layoutBuilder: DetailViewTableLayoutBuilderForRecord):LinearLayout {
        // Inflated detached. The caller adds the result to parentLayout.
        val recordLayout = LayoutInflater.from(mActivity).inflate(R.layout.datablock_single_record_layout, null) as LinearLayout
        val tableLayout: TableLayout = recordLayout.findViewById(R.id.tablelayoutInRelatedDataBlock)
        // The builder constructs the table before the record is set into it. Both calls get the
        // same record layout and table.
        layoutBuilder.constructTableLayout(recordLayout, tableLayout)
        layoutBuilder.setRecord(tableLayout, recordLayout, record)
        return recordLayout
    }

    /**
     * Left empty because the record comes from the constructor, so there is nothing here to
     * reload.
     */
    override fun reloadComponent() {

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The select/cancel menu is added only when the activity's intent carries ISCRMCHOICES =
        // true. Otherwise the menu gets no items from here.
        if (mActivity.getIntent().getBooleanExtra("ISCRMCHOICES", false)) {
            inflater.inflate(R.menu.select_and_cancel_menu, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_select) {
            if (mActivity.getIntent().getBooleanExtra("ISCRMCHOICES", false)) {
                // Reads the object stored under ZCRECORDVALUE. The as cast throws if nothing of
                // that type is stored there.
                val recordValue: ZCRecordValue = ZCBaseUtil.getUserObject("ZCRECORDVALUE") as ZCRecordValue
                // POSITION defaults to 0 when absent. An index outside the choice list makes get
                // throw.
                val position: Int = mActivity.getIntent().getIntExtra("POSITION", 0)
                val choice: ZCChoice = recordValue.getChoices().get(position)
                // The choice is written into the stored object and no result Intent is attached,
                // so the selection travels only through that object.
                recordValue.setChoiceValue(choice)
                mActivity.setResult(Activity.RESULT_OK)
                mActivity.finish()
            }
        } else if (item.itemId == R.id.action_cancel) {
            mActivity.setResult(Activity.RESULT_CANCELED)
            mActivity.finish()
        }
        // Both handled branches still return the superclass result rather than returning true.
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
