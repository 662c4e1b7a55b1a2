/*
 * Builds the detail screen for one record: a page indicator, a comments footer, an optional
 * blueprint panel and one card for each detail-view datablock of the report. The view model,
 * report, record, action handler and layout helper come in through the secondary constructors.
 * onCreate turns them into a DetailViewBuilder, and onViewCreated then fills the inflated layout
 * in this order: page label, comments footer, datablock cards. Each card shows a spinner while its
 * content is fetched on the IO dispatcher through the view model and handed to the builder. When
 * the fragment is created through the no-argument constructor, the view model stays unset, so
 * onCreate and onViewCreated return early and the layout stays empty.
 */
package com.zoho.creator.ui.report.base.detailview

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.report.SubFormReportProperties
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.framework.model.components.report.ZCDatablock
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordAction
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextStyle
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.ZCToast
import com.zoho.creator.ui.report.base.BlueprintFragment
import com.zoho.creator.ui.report.base.R
import com.zoho.creator.ui.report.base.ZCReportUIUtil
import com.zoho.creator.ui.report.base.ZCViewUtil
import com.zoho.creator.ui.report.base.actions.ReportActionHandler
import com.zoho.creator.ui.report.base.comments.RecordCommentsActivity
import com.zoho.creator.ui.report.base.layoutbuilder.DetailViewBuilder
import com.zoho.creator.ui.report.base.viewmodels.ReportBaseViewModel

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds no saved state of its own. Every collaborator is passed in by a constructor or a setter,
 * so a fragment rebuilt by the framework has no data to show.
 */
class DetailViewFragment : ZCFragment {
    // ===== Context =====
    private lateinit var mActivity: ZCBaseActivity

    // ===== Data State =====
    lateinit var record: ZCRecord
    /**
     * Also serves as the "has data" flag: its isInitialized check guards onCreate and
     * onViewCreated.
     */
    private lateinit var viewModel: ReportBaseViewModel<*>
    /**
     * May be null. It is passed unchanged to the DetailViewBuilder created in onCreate.
     */
    private var subFormReportProperties: SubFormReportProperties? = null

    // ===== UI Config =====
    private var detailsViewCustomProperties: DetailViewCustomProperties? = null

    // ===== Helpers =====
    lateinit var detailViewBuilder: DetailViewBuilder
    /**
     * Shared with the DetailViewBuilder and with any BlueprintFragment this fragment hosts.
     */
    private lateinit var actionHandler: ReportActionHandler
    var isOfflineFlow: Boolean = false
    /**
     * Nullable only because of the no-argument constructor. onCreate dereferences it with !!, so
     * it must be set whenever viewModel is.
     */
    private var layoutBuilderHelper: LayoutBuilderHelper? = null

    // ===== Config =====
    private lateinit var report: ZCReport
    /**
     * Both page fields use -1 as "not set". configurePageView shows a label only for a pageNumber
     * above 0, and treats a totalPages of -1 as an unknown total.
     */
    private var pageNumber: Int = -1
    private var totalPages: Int = -1
    /**
     * Turned off for reports that have a base lookup field. While it is off, no datablock card
     * shows its add-record icon.
     */
    private var isShowAddRecordOptionForDatablock: Boolean = true
    /**
     * Read from the fragment arguments in onCreate and forwarded to the builder.
     */
    private var dynamicParentLayout: Boolean = false

    init {
        if (::viewModel.isInitialized) {
            if (report.baseLookupField != null) {
                isShowAddRecordOptionForDatablock = false
            }
        }
    }

    /**
     * Used when the framework recreates the fragment. Every lateinit data field stays unset on
     * this path.
     */
    constructor()
    /**
     * Sets every collaborator that onCreate and constructionDetailView need. The report is
     * assigned first, because the base-lookup check just below reads it.
     */
    constructor(
        viewModel: ReportBaseViewModel<*>,
        report: ZCReport,
        subFormReportProperties: SubFormReportProperties?,
        record: ZCRecord,
        actionHandler: ReportActionHandler,
        layoutBuilderHelper: LayoutBuilderHelper
    ) : this() {
        this.viewModel = viewModel
        this.report = report
        this.subFormReportProperties = subFormReportProperties
        this.record = record
        this.actionHandler = actionHandler
        this.layoutBuilderHelper = layoutBuilderHelper
        // A report with a base lookup field hides the add-record icon on all of its datablock
        // cards.
        if (report.baseLookupField != null) {
            isShowAddRecordOptionForDatablock = false
        }
    }

    /**
     * Same as the constructor above, plus the paging values that configurePageView turns into a
     * label such as "3 of 10".
     */
    constructor(
        viewModel: ReportBaseViewModel<*>,
        report: ZCReport,
        subFormReportProperties: SubFormReportProperties?,
        record: ZCRecord,
        actionHandler: ReportActionHandler,
        layoutBuilderHelper: LayoutBuilderHelper,
        pageNumber: Int,
        totalPages: Int
    ) : this(viewModel, report, subFormReportProperties, record, actionHandler, layoutBuilderHelper) {
        this.pageNumber = pageNumber
        this.totalPages = totalPages
    }

    /**
     * configurePageView reads this value, so a call made after onViewCreated takes effect only
     * when configurePageView runs again.
     */
    fun setPageNumber(pageNumber: Int) {
        this.pageNumber = pageNumber
    }

    fun setTotalPages(totalPages: Int) {
        this.totalPages = totalPages
    }

    /**
     * Must be set before onViewCreated, because prepareCommentsCountView reads it only once, while
     * building the view.
     */
    fun setDetailsViewCustomProperties(detailsViewCustomProperties: DetailViewCustomProperties?) {
        this.detailsViewCustomProperties = detailsViewCustomProperties
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws ClassCastException if the host activity is not a ZCBaseActivity.
        mActivity = activity as ZCBaseActivity
        // A fragment rebuilt without data builds no DetailViewBuilder. onViewCreated returns early
        // for the same reason, so detailViewBuilder is never touched.
        if (!::viewModel.isInitialized) {
            return
        }
        // Missing arguments or a missing key both give false.
        dynamicParentLayout =
            arguments?.getBoolean("DYNAMIC_PARENT_LAYOUT", false) ?: false
        detailViewBuilder = DetailViewBuilder(
            mActivity,
            report,
            actionHandler,
            layoutBuilderHelper!!,
            subFormReportProperties
        )
        detailViewBuilder.setDynamicParentLayout(dynamicParentLayout)
    }

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.myfragmentsummary_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!::viewModel.isInitialized) {
            return
        }
        val scale = mActivity.resources.displayMetrics.density
        // Color.parseColor throws IllegalArgumentException if the theme string is not a valid
        // color.
        view.setBackgroundColor(Color.parseColor(ZCTheme.recordSummaryBGColor))
        // The page label and the comments footer come first. constructionDetailView then adds the
        // cards and starts their coroutines, which need viewLifecycleOwner to exist by now.
        configurePageView()
        prepareCommentsCountView(view)
        constructionDetailView(view)
    }

    fun configurePageView() {
        // Valid only while the fragment has a view. Calling it before onCreateView or after
        // onDestroyView throws.
        val view = this.view!!
        val tv_pagenumber = view.findViewById<ZCCustomTextView>(R.id.pagenumbrtxt)
        // Worked cases: page 3 of total 10 gives "3 of 10", using the localized "of" resource. A
        // total of 1 gives an empty label, so the view is hidden. A total of -1 gives "3" followed
        // by the "many" resource text.
        if (pageNumber > 0) {
            tv_pagenumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.recordSummaryPageIndexTextSize.toFloat())
            tv_pagenumber.setIsFixedFontSize(false)
            tv_pagenumber.setTextStyle(ZCCustomTextStyle.NORMAL)
            var label = ""
            if (totalPages != -1) {
                label = if (totalPages != 1) {
                    String.format(Locale.getDefault(), "%d", pageNumber) + ' ' + mActivity.resources.getString(
                        R.string.recordsummary_label_of
                    ) + ' ' + String.format(
                        Locale.getDefault(),
                        "%d",
                        totalPages
                    )
                } else {
                    ""
                }
            } else {
                label = String.format(
                    Locale.getDefault(),
                    "%d",
                    pageNumber
                ) + ' ' + mActivity.resources.getString(R.string.recordsummary_label_many)
            }
            // An empty label hides the view instead of showing a blank line.
            if (!label.isEmpty()) {
                tv_pagenumber.text = label
                tv_pagenumber.visibility = View.VISIBLE
            } else {
                tv_pagenumber.visibility = View.GONE
            }
        } else {
            tv_pagenumber.visibility = View.GONE
        }
    }

    private fun prepareCommentsCountView(view: View) {
        val tv_comment_count = view.findViewById<ZCCustomTextView>(R.id.comment_count_view)
        val tv_comment_count_shadow = view.findViewById<View>(R.id.comment_count_shadow_view)
        tv_comment_count.setTextColor(ZCBaseUtilKt.getThemeTextColor(mActivity))
        if (report.isCommentsEnabled()) {
            tv_comment_count.visibility = View.VISIBLE
            tv_comment_count_shadow.visibility = View.VISIBLE
            // A custom footer background from DetailViewCustomProperties wins over the default
            // drawable with dark-mode support.
            val bgDrawable = if (detailsViewCustomProperties?.commentsFooterBarBackground != null) {
                detailsViewCustomProperties!!.commentsFooterBarBackground
            } else {
                ZCBaseUtilKt.getDrawableWithDarkModeSupport(
                    mActivity,
                    R.drawable.add_comment_layout_bg,
                    R.color.nine_percent_white
                )
            }
            tv_comment_count.background = bgDrawable
            tv_comment_count_shadow.background = ContextCompat.getDrawable(
                mActivity,
                R.drawable.footer_light_shadow
            )
            // Called only after the footer is made visible, because updateCommentsCount returns
            // early while the view is GONE.
            updateCommentsCount(tv_comment_count)
        } else {
            tv_comment_count.visibility = View.GONE
            tv_comment_count_shadow.visibility = View.GONE
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateCommentsCount(view: View?) {
        // Also handles the call from onActivityResult after the view is gone: a null view returns
        // without doing anything.
        val tv_comment_count = view?.findViewById<ZCCustomTextView>(R.id.comment_count_view)
            ?: return
        // A footer hidden because comments are disabled never gets a label or a click listener.
        if (tv_comment_count.visibility == View.GONE) {
            return
        }
        // With no comments, the label shows the plain comments title for read-only comment reports
        // and an add-comment prompt otherwise.
        if (record.getCommentsCount() < 1) {
            if (report.isReadOnlyComments) {
                val comment_view_labelTxt = mActivity.resources.getString(R.string.recordsummary_comment_commentslabel)
                tv_comment_count.text = comment_view_labelTxt
            } else {
                val comment_view_labelTxt = mActivity.resources.getString(R.string.recordsummary_comment_addcomment)
                tv_comment_count.text = comment_view_labelTxt
            }
        } else {
            // Singular and plural labels are chosen by count. For example, 1 gives "1 " plus the
            // singular label, and 5 gives "5 " plus the plural label.
            if (record.getCommentsCount() == 1) {
                val comment_view_labelTxt = mActivity.resources.getString(R.string.recordsummary_comment_commentlabel)
                tv_comment_count.text = "1 $comment_view_labelTxt"
            } else {
                val comment_view_labelTxt = mActivity.resources.getString(R.string.recordsummary_comment_commentslabel)
                tv_comment_count.text = "" + record.getCommentsCount() + ' ' + comment_view_labelTxt
            }
        }
        // Report and record are handed to the comments screen through ZCBaseUtil user-object keys,
        // not intent extras. Request code 1 is the one onActivityResult checks to refresh this
        // label. Each refresh replaces the previous listener instead of adding another.
        tv_comment_count.setOnClickListener {
            ZCBaseUtil.setUserObject("ZCReportKey", report)
            ZCBaseUtil.setUserObject("ZCRecordCommentsKey", record)
            val intent = Intent(mActivity, RecordCommentsActivity::class.java)
            startActivityForResult(intent, 1)
        }
    }

    /**
     * Builds the optional blueprint panel, then one card per detail-view datablock. All cards
     * except those for offline non-local blocks start fetching at once.
     */
    private fun constructionDetailView(view: View) {
        val scale = mActivity.resources.displayMetrics.density

        // The blueprint panel is hosted as a child fragment. commit() is asynchronous, so the
        // child view appears on a later frame.
        if (record.isBlueprint) {
            val blueprint_container = view.findViewById<View>(R.id.blueprint_fragment_container)
            blueprint_container.visibility = View.VISIBLE
            val fragment = BlueprintFragment(report, record, actionHandler)
            childFragmentManager.beginTransaction()
                .replace(R.id.blueprint_fragment_container, fragment).commit()

            blueprint_container.visibility = View.VISIBLE
            // Theme padding is in dp and scaled by density. For example, 12 at density 2.0 gives
            // 24 px on each side.
            blueprint_container.setPadding(
                (ZCTheme.recordSummaryLeftAndRightPaddingWidth * scale).toInt(),
                0,
                (ZCTheme.recordSummaryLeftAndRightPaddingWidth * scale).toInt(),
                0
            )
        }

        val inflater = LayoutInflater.from(mActivity)

        val datablocks_linear_layout = view.findViewById<LinearLayout>(R.id.datablocks_linear_layout)
        // Vertical padding is fixed at 15 dp, which is 45 px at density 3.0.
        datablocks_linear_layout.setPadding(
            (ZCTheme.recordSummaryLeftAndRightPaddingWidth * scale).toInt(),
            (15 * scale).toInt(),
            (ZCTheme.recordSummaryLeftAndRightPaddingWidth * scale).toInt(),
            (15 * scale).toInt()
        )

        // Turning off clipping on both counts lets card backgrounds and their children draw into
        // this padding area.
        datablocks_linear_layout.clipToPadding = false
        datablocks_linear_layout.clipChildren = false

        // An empty datablock list leaves the container with no cards.
        for (datablock in report.detailViewDatablocksList) {
            // Inflated without a parent, so the layout params of the XML root are ignored. addView
            // later gives the card default LinearLayout params.
            val datablock_single_item_layout = inflater.inflate(R.layout.datablock_single_item_layout, null)

            val datablock_single_item_parent_layout =
                datablock_single_item_layout.findViewById<LinearLayout>(R.id.datablock_single_item_parent_layout)

            datablock_single_item_parent_layout.isClickable = true
            datablock_single_item_parent_layout.background = ZCBaseUtilKt.getDrawableWithDarkModeSupport(
                mActivity,
                R.drawable.datablock_single_item_parent_layout_bg,
                R.color.nine_percent_white
            )

            // A centered 20 by 30 dp spinner container is added to each card. The card's coroutine
            // hides it once the fetch finishes, fails or returns null.
            val progressbar_relativelayout_in_summary = RelativeLayout(mActivity)
            val progressbar_width = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20f,
                mActivity.resources.displayMetrics
            ).toInt()
            val progressbar_height = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                30f,
                mActivity.resources.displayMetrics
            ).toInt()

            val progressbar_layout_params = RelativeLayout.LayoutParams(
                progressbar_width,
                progressbar_height
            )

            val progressBar = ProgressBar(mActivity, null)
            // -1 equals RelativeLayout.TRUE, which turns the rule on.
            progressbar_layout_params.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
            progressBar.layoutParams = progressbar_layout_params
            progressBar.setPadding(0, (10 * scale).toInt(), 0, 0)

            progressbar_relativelayout_in_summary.addView(progressBar)
            progressbar_relativelayout_in_summary.id = R.id.progressbar_relativelayout_in_summary

            val progressbar_relativelayout_in_summary_layout_params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            progressbar_relativelayout_in_summary_layout_params.addRule(
                RelativeLayout.ALIGN_PARENT_BOTTOM,
                -1
            )

            datablock_single_item_parent_layout.addView(
                progressbar_relativelayout_in_summary,
                progressbar_relativelayout_in_summary_layout_params
            )

            var tv_datablock_title =
                datablock_single_item_layout.findViewById<ZCCustomTextView>(R.id.datablock_title)

            // A title appears only when the datablock has its header on and the report has the
            // layouts tag. In every other case it is hidden.
            if (datablock.isHeaderEnabled) {
                if (report.isLayoutsTagFound) {
                    tv_datablock_title.text = datablock.getTitle()
                    tv_datablock_title.visibility = View.VISIBLE
                } else {
                    tv_datablock_title.visibility = View.GONE
                }
            } else {
                tv_datablock_title.visibility = View.GONE
            }

            // A missing entry in the actions map gives null, which hides the add icon below.
            val addRecordDatablockInfo =
                datablock.getDatablockActionsMap().get(8) as ZCRecordAction?
            val iv_add_view = datablock_single_item_layout.findViewById<View>(R.id.add_record_icon)
            // The icon needs every one of these: the option still on, an action entry present, and
            // an ADD type as its first action.
            if (isShowAddRecordOptionForDatablock && addRecordDatablockInfo != null && addRecordDatablockInfo.actions.size > 0 && addRecordDatablockInfo.actions[0].type == ZCActionType.ADD) {
                // The icon background must be a LayerDrawable containing the
                // item_for_button_border layer, or these casts throw. mutate() keeps the theme
                // tint from spreading to other views that share the same drawable state.
                val progressBarBorderDrawable =
                    iv_add_view.background as LayerDrawable
                progressBarBorderDrawable.mutate()
                val gradientDrawable = progressBarBorderDrawable.findDrawableByLayerId(
                    R.id.item_for_button_border
                ) as GradientDrawable
                gradientDrawable.setColor(ZCBaseUtil.getThemeColor(mActivity))
                iv_add_view.visibility = View.VISIBLE
                iv_add_view.setOnClickListener {
                    // Prefills the related field of the new record. For example, related field
                    // Customer and record id 42 give "Customer=42".
                    val datablockViewLink = datablock.getRelatedFieldName() + "=" + record.getRecordId()
                    val applicationObject =
                        report.getSubformZCApplicationObject(datablock.getAppLinkName())
                    val component = ZCComponent(
                        applicationObject,
                        ZCComponentType.FORM,
                        datablock.getFormLinkName(),
                        datablock.getFormLinkName(),
                        -1,
                        datablockViewLink
                    )
                    // parentFragment is passed as is and may be null when this fragment is not
                    // nested.
                    ZCReportUIUtil.relatedViewAddRecordAction(
                        mActivity,
                        parentFragment,
                        component
                    )
                }
            } else {
                iv_add_view.visibility = View.GONE
            }

            datablocks_linear_layout.addView(datablock_single_item_layout)

            // The key joins the datablock view id and the record id, such as "5_42". It marks a
            // block-type-2 datablock as already present in the report's related map.
            var isRelatedReport =
                datablock.blockType == 2 && report.relatedDatablocksViewMap.containsKey(
                    "${datablock.viewID}_${record.getRecordId()}"
                )
            // These datablocks go straight to the fetch. The others first check the network and,
            // when offline, show a retry row instead of the spinner.
            if (datablock.blockType == 1 || isRelatedReport) {
                addDatablockView(datablock, datablock_single_item_parent_layout, progressbar_relativelayout_in_summary)
            } else {
                if (!ZCBaseUtil.isNetworkAvailable(mActivity)) {
                    progressbar_relativelayout_in_summary.visibility = View.GONE
                    val retryOption = inflater.inflate(R.layout.networkerror_retry_layout, null)
                    val retryLayout = retryOption.findViewById<View>(R.id.retryLayout)
                    val retry_layoutParams = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    )
                    retryLayout.layoutParams = retry_layoutParams
                    retryLayout.setBackgroundColor(Color.parseColor("#00000000"))
                    // A tap rechecks the network. Online, it removes the retry row, shows the
                    // spinner again and restarts the fetch. Otherwise it only shows a no-network
                    // toast, so the retry row stays.
                    retryLayout.setOnClickListener {
                        if (ZCBaseUtil.isNetworkAvailable(mActivity)) {
                            datablock_single_item_parent_layout.removeView(retryOption)
                            progressbar_relativelayout_in_summary.visibility = View.VISIBLE
                            addDatablockView(datablock, datablock_single_item_parent_layout, progressbar_relativelayout_in_summary)
                        } else {
                            ZCToast.makeText(
                                mActivity,
                                mActivity.resources.getString(R.string.commonerror_nonetwork),
                                Toast.LENGTH_SHORT
                            ).show(true)
                        }
                    }
                    datablock_single_item_parent_layout.addView(retryOption)
                } else {
                    addDatablockView(datablock, datablock_single_item_parent_layout, progressbar_relativelayout_in_summary)
                }
            }
        }
    }

    /**
     * Fetches one datablock's content and hands it to detailViewBuilder, which lays it out inside
     * the given card. Errors and null results both end with the spinner hidden.
     */
    private fun addDatablockView(
        datablock: ZCDatablock,
        relativeLayout: LinearLayout,
        progressbarRelativelayoutInSummary: RelativeLayout
    ) {
        // Tied to the view lifecycle, so a fetch still running when the view is destroyed is
        // cancelled. It must be called only while the view exists, which holds for both
        // onViewCreated and the retry tap.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // The fetch runs on the IO dispatcher, and the result comes back on the main
                // thread for the view work that follows.
                val fetchedReport = withContext(Dispatchers.IO) {
                    viewModel.fetchRelatedDatablockSync(datablock, record)
                } ?: run {
                    progressbarRelativelayoutInSummary.visibility = View.GONE
                    return@launch
                }
                // Runs on the main thread, adding the built views into the card.
                detailViewBuilder.constructViewFromReport(
                    datablock,
                    record,
                    fetchedReport,
                    relativeLayout
                )
            } catch (e: ZCException) {
                e.printStackTrace()
                val errorTextColor = ContextCompat.getColor(
                    mActivity,
                    R.color.rec_summary_lft_col_txt_color_like_crm
                )
                val errorTextView = ZCViewUtil.createNewCustomTextView(
                    mActivity,
                    errorTextColor,
                    ZCCustomTextStyle.NORMAL,
                    Gravity.CENTER,
                    mActivity.resources.getString(R.string.commonerror_erroroccured),
                    14
                )
                // A 48 dp minimum height, which is 144 px at density 3.0, keeps the error message
                // readable inside the card.
                val minHeight = (48 * mActivity.resources.displayMetrics.density).toInt()
                errorTextView.minHeight = minHeight
                relativeLayout.addView(errorTextView)
            }
            // Reached after both a successful build and a handled error. The null-result path
            // hides the spinner itself before returning.
            progressbarRelativelayoutInSummary.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1 matches the request code used when opening the comments screen. Other request codes
        // pass through untouched.
        if (requestCode == 1) {
            updateCommentsCount(view?.findViewById<ZCCustomTextView>(R.id.comment_count_view))
        }
    }

    override fun getFragmentView(): View? {
        return null
    }

    public override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun reloadComponent() {
    }

    companion object
}
