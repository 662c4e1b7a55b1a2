/*
 * Shows a grouped calendar report one week at a time, with one card per group and one row per day
 * holding tappable event chips. A view model shared with the parent fragment carries the report
 * and a mutable calendar `viewModel.cal`, which both `setPreviousOrNextWeek` and `setCurrentWeek`
 * move in place. `refreshUI` derives the seven week dates from that calendar, rebuilds every card,
 * then writes the header title. Each day packs event chips into at most two width-limited rows and
 * adds a "+N more" chip when events are left over. Each chip's tag encodes the group position and
 * date (and the record id or a list index), which its click handler splits apart to run a record
 * action or open the events list.
 */
package com.zoho.creator.ui.report.calendarreport

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordActionType
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.base.FontScaleChangeHelper
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextStyle
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.report.base.ZCReportUIUtil
import com.zoho.creator.ui.report.base.ZCViewUtil
import com.zoho.creator.ui.report.calendarreport.model.CalendarReportUIAction
import com.zoho.creator.ui.report.calendarreport.model.ShowEventsListActionInfo
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

/**
 * Needs `onCreate` to run before `onViewCreated`, since both header click handlers and `refreshUI`
 * read the view model assigned there; `refreshUI` fills `weekDatesList`, which the title and
 * record count depend on.
 */
class CalendarWeekViewFragment : CalendarChildFragmentKt(), FontScaleChangeHelper{

    /**
     * Holds the seven consecutive dates of the shown week, first entry being the week's first day.
     * Each date carries the time of day of `viewModel.cal`. It is empty until `setCurrentWeek`
     * runs, and `setTitle` and `getTotalRecordsCountOfCurrentWeek` index into it without checking.
     */
    private var weekDatesList: MutableList<Date> = mutableListOf()

    private lateinit var mActivity: Activity
    /**
     * Kept so `buildScrollView` can size event rows from the container's width; when it is null
     * the device width is used instead.
     */
    private var mFragmentContainer: ViewGroup? = null
    private lateinit var mFragmentView: View
    private lateinit var previousWeekBtn: RelativeLayout
    private lateinit var currentWeekTitleTextView: ZCCustomTextView
    private lateinit var currentWeekTitleLayout: RelativeLayout
    private lateinit var nextWeekBtn: RelativeLayout
    private lateinit var scrollView: NestedScrollView
    private lateinit var calendarNavigationHeaderLayout: LinearLayout
    private lateinit var viewModel: CalendarReportViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to the parent fragment, so this fragment reads and moves the
        // same report and calendar state as the parent.
        viewModel = ViewModelProvider(requireParentFragment()).get(CalendarReportViewModel::class.java)
        mActivity = requireActivity()
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mFragmentContainer = container
        mFragmentView = inflater.inflate(
            R.layout.calendar_fragment_group_week_layout,
            mFragmentContainer, false)
        return mFragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When a report is already loaded, `viewModel.cal` starts as a clone of the report's
        // calendar, so moving weeks does not move `report.calendarInstance` until
        // `setPreviousOrNextWeek` assigns `cal` back to it.
        val report = viewModel.reportFromLiveData as ZCReport?
        if (report != null) {
            val calInstance: Calendar = report.calendarInstance!!
            viewModel.cal = calInstance.clone() as GregorianCalendar
        }

        // Registers this fragment on its root view under `fontScaleHelper` so `onFontScaleChanged`
        // can be delivered; `onDestroyView` clears the tag again.
        view.setTag(R.id.fontScaleHelper, this);

        scrollView = mFragmentView.findViewById(R.id.scroll_view)
        calendarNavigationHeaderLayout = mFragmentView.findViewById(R.id.headerMenuLayout_groupWeek)
        previousWeekBtn = calendarNavigationHeaderLayout.findViewById(R.id.previousMnth)
        nextWeekBtn = calendarNavigationHeaderLayout.findViewById(R.id.nextMnth)
        currentWeekTitleTextView = calendarNavigationHeaderLayout.findViewById(R.id.titleCal)
        currentWeekTitleTextView.setIsFixedFontSize(true);
        currentWeekTitleLayout = calendarNavigationHeaderLayout.findViewById(R.id.titleCalDisp)
        customizeHeaderLayout(calendarNavigationHeaderLayout)

        currentWeekTitleLayout.setOnClickListener { showSwitchDateTimePickerDialog() }

        // Moves `viewModel.cal` into the previous week, then redraws from loaded records if the
        // calendar's month and year are still at or above `recordsMonthYear` (`one` compared with
        // the month, `two` with the year), and otherwise starts a new fetch. With no
        // `recordsMonthYear`, it always redraws.
        previousWeekBtn.setOnClickListener {
            setPreviousOrNextWeek(true)
            val reportTemp = viewModel.requireReportFromLiveData() as ZCReport
            val tempRecordsMonthYear = reportTemp.recordsMonthYear
            if (tempRecordsMonthYear == null) {
                refreshUI()
            } else {
                val requestCalMonth = viewModel.cal[Calendar.MONTH]
                // `cal` is checked before `setCurrentWeek` moves it to the week's first day, so
                // the check uses whatever day inside the previous week the backward jump landed
                // on.
                if (requestCalMonth >= tempRecordsMonthYear.one!! && viewModel.cal[Calendar.YEAR] >= tempRecordsMonthYear.two!!) {
                    refreshUI()
                } else {
                    // The async properties block is empty; the fetch is handed the current network
                    // availability.
                    val async = asyncProperties(viewModel) { }
                    viewModel.fetchRecords(ZCBaseUtil.isNetworkAvailable(activity), async)
                }
            }
        }

        // Mirror of the previous button. Here `cal` already sits on the next week's first day, so,
        // for example, stepping from a week ending 31 January lands on 1 February, whose month is
        // past a January `one`, and records are fetched.
        nextWeekBtn.setOnClickListener {
            setPreviousOrNextWeek(false)
            val reportTemp = viewModel.requireReportFromLiveData() as ZCReport
            val tempRecordsMonthYear = reportTemp.recordsMonthYear
            if (tempRecordsMonthYear == null) {
                refreshUI()
            } else {
                val requestCalMonth = viewModel.cal[Calendar.MONTH]
                if (requestCalMonth <= tempRecordsMonthYear.one!! && viewModel.cal[Calendar.YEAR] <= tempRecordsMonthYear.two!!) {
                    refreshUI()
                } else {
                    val async = asyncProperties(viewModel) { }
                    viewModel.fetchRecords(ZCBaseUtil.isNetworkAvailable(activity), async)
                }
            }
        }

        if (report != null) {
            refreshUI()
        }
    }

    override fun reloadComponent() {
        TODO("Not yet implemented")
    }

    /**
     * Order matters: `setCurrentWeek` must fill `weekDatesList` before `buildScrollView` and
     * `setTitle` read it. The listener is told afterwards that the displayed records changed.
     */
    override fun refreshUI() {
        setCurrentWeek()
        buildScrollView()
        setTitle()
        calenderViewEventListener?.onRecordsListUpdatedInUI()
    }

    /**
     * Rebuilds `weekDatesList` by moving the shared `viewModel.cal` in place, with no copy. After
     * the call, `viewModel.cal` rests on the last day of the week, and `setPreviousOrNextWeek`
     * relies on that.
     */
    private fun setCurrentWeek() {
        weekDatesList = mutableListOf()
        val report: ZCReport = getReport()
        val weekStartsOnValue: Int = report.weekStartsOnValue
        val cal: Calendar = viewModel.cal
        // date of 1st week day is 1
        val days = weekStartsOnValue + 1 - viewModel.cal.get(Calendar.DAY_OF_WEEK)
        if (days > 0) {
            cal[Calendar.DATE] = cal[Calendar.DATE] + (days - 7)
        } else {
            cal[Calendar.DATE] = cal[Calendar.DATE] + days
        }
        var time: Date = cal.time
        weekDatesList.add(time)

        // `cal1` is the same object as `viewModel.cal`, so each pass advances the shared calendar
        // by one day and snapshots it, adding days two to seven.
        for (item in 2..7) {
            val cal1: Calendar = viewModel.cal
            cal1[Calendar.DATE] = cal1[Calendar.DATE] + 1
            time = cal1.time
            weekDatesList.add(time)
        }
    }

    private fun getReport(): ZCReport {
        return viewModel.requireReportFromLiveData() as ZCReport
    }

    fun setTitle() {
        // Produces for example "03 Mar - 09 Mar" from the first and last entries of
        // `weekDatesList`.
        var title = DateFormat.format("dd MMM", weekDatesList[0]).toString()
        title += " - " + DateFormat.format("dd MMM", weekDatesList[weekDatesList.size - 1]).toString()
        currentWeekTitleTextView.text = title
    }

    private fun buildScrollView() {
        val overallLayout: LinearLayout = mFragmentView.findViewById(R.id.overall_parent_linear_layout)
        overallLayout.removeAllViews()
        val report = viewModel.requireReportFromLiveData() as ZCReport
        val groups = report.groups
        // 83 dp is removed from the available width, and that remainder caps the total chip width
        // of one event row.
        val containerWidth: Int = if (mFragmentContainer != null) mFragmentContainer!!.width else ZCBaseUtil.getDeviceSize(mActivity).x
        val maxttlElementsWidth = containerWidth - ZCBaseUtil.dpToPx(83, mActivity)

        // Clears and rebuilds every group card on each call. Each card gets one item per week
        // date, with a divider between items.
        groups.forEachIndexed { parentPosition, data ->
            val mLayoutInflater = mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val singleWeekView = mLayoutInflater.inflate(R.layout.calendar_item_single_week_view, null) as LinearLayout
            val titleLayout = singleWeekView.findViewById<LinearLayout>(R.id.titleLayout)
            val itemTitle = singleWeekView.findViewById<ZCCustomTextView>(R.id.item_title)
            val groupData = groups[parentPosition]
            // Group headers are hidden when the report reports itself as empty-grouped; otherwise
            // the header values become the card title.
            if (report.isEmptyGrouped) {
                titleLayout.visibility = View.GONE
            } else {
                titleLayout.visibility = View.VISIBLE
                itemTitle?.text = ZCBaseUtilKt.stringFromHtml(ZCViewUtil.getTitle(groupData.groupHeaderValues))
            }
            val weekLayoutContainer: LinearLayout = singleWeekView.findViewById(R.id.parent_linear_layout)
            weekLayoutContainer.removeAllViews()

            weekDatesList.forEachIndexed { index, date ->
                val itemView = mLayoutInflater.inflate(R.layout.list_item_single_week_view_elemet, null)
                val dateArc: ZCCustomTextView = itemView.findViewById(R.id.date_textview)
                val dayTxtView: ZCCustomTextView = itemView.findViewById(R.id.day_textview)
                val eventsLayoutContainer: LinearLayout = itemView.findViewById(R.id.list_item_vertical)
                // Picks this group's records for the given day from the group's event map.
                val eventsList = CalendarReportUtils.getRecordsFromMonthEvents(groupData.eventRecordsMap, date)
                // The check compares full instants against today at local midnight, so a day is
                // highlighted only when its stored time equals that midnight exactly.
                if (date == getToday().time) {
                    dateArc.setTextColor(ZCBaseUtilKt.getThemeTextColor(mActivity))
                    dayTxtView.setTextColor(ZCBaseUtilKt.getThemeTextColor(mActivity))
                }
                // `date.date` is the day of the month, for example 9 for 9 March.
                dateArc.text = "" + (date.date)
                dayTxtView.text = DateFormat.format("EEE", date).toString()

                eventsLayoutContainer.removeAllViews()
                // A day with no events still gets an empty row, so its height matches days that
                // have one row of events.
                if (eventsList.size == 0) {
                    eventsLayoutContainer.addView(getEventsRowContainer())
                } else {
                    // `ttlWidth` is the chip width used on the current row. `eventsRowContainer`
                    // is the row being filled, and `isEventInRowContainer` marks that it holds
                    // chips not yet committed. The loop steps `elementIndex` by hand so that
                    // branches can step back and retry an element.
                    var ttlWidth = 0
                    var eventsRowContainer = getEventsRowContainer()
                    var isEventInRowContainer = false
                    var elementIndex = -1
                    while (++elementIndex < eventsList.size) {
                        val rect = Rect()
                        val event = eventsList[elementIndex]
                        //element container as text view
                        val elementView: ZCCustomTextView = createEventTextView(eventsList[elementIndex], eventsLayoutContainer.childCount >= 2)
                        val txtViewTestPaint: Paint = elementView.paint
                        // Text of the "+N more" chip if it were shown at this element, counting
                        // this element and all after it. It is measured so the second row can
                        // reserve room for it.
                        var moreText: String? = "+" + (eventsList.size - elementIndex).toString() + " " + mActivity.getString(R.string.ui_label_more)
                        // Number of decimal digits in the remaining count. For example, 12
                        // remaining gives floor(log10 12) + 1 = 2, so the measured length is 2 +
                        // label length + 2 for the "+" and the space, which is the whole string.
                        var digitCount = Math.log10((eventsList.size - elementIndex).toDouble()).toInt() + 1
                        txtViewTestPaint.getTextBounds(moreText, 0, digitCount + mActivity.getString(R.string.ui_label_more).length + 2, rect)
                        val moreTextWidth: Int = rect.width()
                        // The reserved width is the measured text plus 20 sp of padding.
                        val moreTextWidthWithPadding = moreTextWidth + ZCBaseUtil.sp2px(20, mActivity)
                        // Tag format `Recid_<recordId>_<group>_<yyyy-MM-dd>`. The click handler
                        // splits it on "_" and reads the group at index 2 and the date at index 3.
                        elementView.tag = "Recid_" + event.recordId + "_" + parentPosition + "_" + DateFormat.format("yyyy-MM-dd", date).toString()
                        val elementTitle = event.eventTitle
                        val lengthOfElementTitle: Int = elementTitle?.length ?: 0
                        txtViewTestPaint.getTextBounds(elementTitle ?: "", 0, lengthOfElementTitle, rect)
                        val elementTitleWidth: Int = rect.width()
                        val margin = ZCBaseUtil.dp2px(10, mActivity)
                        // Width check for the chip: measured title width plus 10 dp, compared with
                        // `maxttlElementsWidth`.
                        val elementWidthWthPadding = elementTitleWidth + margin
                        elementView.text = ZCViewUtil.stringFromHtml(event.eventTitle)
                        if (event.eventTitleTextColor != null) {
                            elementView.setTextColor(ZCViewUtil.getColorCodeForString(event.eventTitleTextColor, Color.WHITE))
                        }
                        // First-row phase. Chips are added while their summed widths fit the full
                        // row width; on overflow the branches below decide between a wide single
                        // chip, a lone ellipsized chip, or starting a new row.
                        if (eventsLayoutContainer.childCount == 0) {
                            if ((ttlWidth + elementWidthWthPadding) <= maxttlElementsWidth) {
                                ttlWidth += elementWidthWthPadding
                                eventsRowContainer.addView(elementView)
                                isEventInRowContainer = true
                            } else {
                                when {
                                    //used it when present element is first one and its width is greater than maxttlElementsWidth
                                    (eventsRowContainer.childCount == 0 && eventsList.size == 1) -> {
                                        // A lone event that is too wide gets a two-line,
                                        // full-width chip in a row as tall as the day cell. The
                                        // loop ends and the row is committed after it.
                                        isEventInRowContainer = true
                                        elementView.maxLines = 2
                                        elementView.ellipsize = TextUtils.TruncateAt.END
                                        elementView.setWidth(maxttlElementsWidth)
                                        eventsLayoutContainer.setPadding(0, 0, 0, 0)
                                        eventsRowContainer = getEventsRowContainer()
                                        val height = mActivity.getResources().getDimension(R.dimen.cal_group_weekview_single_day_height).toInt()
                                        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height)
                                        eventsRowContainer.setLayoutParams(params)
                                        eventsRowContainer.gravity = Gravity.CENTER
                                        eventsRowContainer.addView(elementView)
                                        break
                                    }
                                    // The first chip of a row is already too wide but more events
                                    // follow, so it is ellipsized alone, the row is committed, and
                                    // the element counts as placed.
                                    eventsRowContainer.childCount == 0 -> {
                                        elementView.ellipsize = TextUtils.TruncateAt.END
                                        eventsRowContainer.addView(elementView)
                                        eventsLayoutContainer.addView(eventsRowContainer)
                                        eventsRowContainer = getEventsRowContainer()
                                    }
                                    else -> {
                                        // the current row is full: skip the element if the row holds nothing new,
                                        // otherwise close the row and retry the element on a new one
                                        if (!isEventInRowContainer) {
                                            continue
                                        }
                                        eventsLayoutContainer.addView(eventsRowContainer)
                                        eventsRowContainer = getEventsRowContainer()
                                        // Stepping back makes the same element be tried again on
                                        // the new row, which is now the second-row phase.
                                        elementIndex--
                                    }
                                }
                                // After a row is committed, width and pending state reset for the
                                // next row.
                                ttlWidth = 0
                                isEventInRowContainer = false
                            }
                        } else if (eventsLayoutContainer.childCount == 1) {
                            if ((ttlWidth + elementWidthWthPadding) <= maxttlElementsWidth - moreTextWidthWithPadding) {
                                ttlWidth += elementWidthWthPadding
                                eventsRowContainer.addView(elementView)
                                isEventInRowContainer = true
                            } else if (elementIndex == eventsList.size - 1) {
                                elementView.ellipsize = TextUtils.TruncateAt.END
                                eventsRowContainer.addView(elementView)
                                eventsLayoutContainer.addView(eventsRowContainer)
                                eventsRowContainer = getEventsRowContainer()
                                ttlWidth = 0
                                isEventInRowContainer = false
                            } else if (eventsRowContainer.childCount == 0) {
                                elementView.setWidth(maxttlElementsWidth - ttlWidth - moreTextWidthWithPadding)
                                elementView.ellipsize = TextUtils.TruncateAt.END
                                eventsRowContainer.addView(elementView)
                                //show "view more" when element are not displayed in container
                                val moreTextView: ZCCustomTextView = createEventTextView(eventsList[elementIndex], true)
                                // Tag format `List_<group>_<yyyy-MM-dd>_<index of the last shown
                                // event>`. It is read back by the click handler.
                                moreTextView.setTag("List_" + parentPosition
                                    + "_" + DateFormat.format("yyyy-MM-dd", date).toString() + "_" + elementIndex)
                                // Counts the events after this shown one. For example, with 7
                                // events and index 3 shown, this gives "+3 more".
                                moreText = "+" + (eventsList.size - 1 - elementIndex).toString() + " " + mActivity.getString(R.string.ui_label_more)
                                moreTextView.text = moreText
                                eventsRowContainer.addView(moreTextView)
                                eventsLayoutContainer.addView(eventsRowContainer)
                                eventsRowContainer = getEventsRowContainer()
                                ttlWidth = 0
                                isEventInRowContainer = false
                                break
                            } else {
                                // The current element does not fit, so the index steps back to the
                                // last shown event. The count below, size - 1 - index, then
                                // includes the current element. For example, with 7 events failing
                                // at index 4, index becomes 3 and the chip reads "+3 more".
                                elementIndex--
                                val moreTextView: ZCCustomTextView = createEventTextView(eventsList[elementIndex], true)
                                moreTextView.setTag("List_" + parentPosition
                                    + "_" + DateFormat.format("yyyy-MM-dd", date).toString() + "_" + elementIndex)
                                moreText = "+" + (eventsList.size - 1 - elementIndex).toString() + " " + mActivity.getString(R.string.ui_label_more)
                                moreTextView.text = moreText
                                eventsRowContainer.addView(moreTextView)
                                eventsLayoutContainer.addView(eventsRowContainer)
                                eventsRowContainer = getEventsRowContainer()
                                ttlWidth = 0
                                isEventInRowContainer = false
                                break
                            }
                        }
                    }
                    // Commits a pending row left when the loop ended. If one row already exists,
                    // this is the second row and gets top padding from the single-day padding
                    // dimension.
                    if (isEventInRowContainer) {
                        if (eventsLayoutContainer.childCount == 1) {
                            eventsRowContainer.setPadding(0, mActivity.getResources().getDimension(R.dimen.cal_group_weekview_single_day_padding).toInt(), 0, 0)
                        }
                        eventsLayoutContainer.addView(eventsRowContainer)
                    }
                }
                weekLayoutContainer.addView(itemView)
                // No divider after the last day of the week.
                if (index != weekDatesList.size - 1) {
                    val divideView = View(mActivity)
                    val height: Int = ZCBaseUtil.dp2px(0.8f, mActivity)
                    val viewParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        height
                    )
                    divideView.setLayoutParams(viewParams)
                    divideView.setBackgroundColor(ContextCompat.getColor(mActivity,R.color.calendar_item_divider_color))
                    weekLayoutContainer.addView(divideView)
                }
            }

            // Converts the inflated card's parameters to margins. The card gets 10 dp sides and
            // bottom, and only the first card gets a 16 dp top margin.
            val layoutParams = singleWeekView.layoutParams
            val marginLayoutParams: MarginLayoutParams =
                if (layoutParams !is MarginLayoutParams) MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) else layoutParams
            val defaultMargin = ZCBaseUtil.dp2px(10 , mActivity)
            if (parentPosition == 0) {
                marginLayoutParams.setMargins(defaultMargin, ZCBaseUtil.dp2px( 20 - 4 , mActivity), defaultMargin, defaultMargin)
            } else {
                marginLayoutParams.setMargins(defaultMargin, 0, defaultMargin, defaultMargin)
            }
            singleWeekView.setLayoutParams(marginLayoutParams)
            overallLayout.addView(singleWeekView)
        }
    }

    /**
     * Builds one horizontal event row, centered, whose height is 24 sp converted to pixels, with 2
     * dp left and 1 dp right padding.
     */
    private fun getEventsRowContainer(): LinearLayout {
        val linearLayout = LinearLayout(mActivity)
        val textViewHeight = ZCBaseUtil.sp2px(24, getActivity())
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, textViewHeight)
        linearLayout.setLayoutParams(params)
        val paddingLeftRight = ZCBaseUtil.dp2px(2, mActivity)
        linearLayout.setPadding(paddingLeftRight, 0, ZCBaseUtil.dp2px(1, mActivity), 0)
        linearLayout.orientation = LinearLayout.HORIZONTAL
        linearLayout.gravity = Gravity.CENTER
        return linearLayout
    }

    /**
     * Builds a one-line rounded chip used both for events and for "+N more". Its click handler
     * reads the chip's tag, which callers set after this returns, so the handler does nothing for
     * untagged chips.
     */
    private fun createEventTextView(event: ZCRecord, isMoreBtn: Boolean): ZCCustomTextView {
        val textView = ZCCustomTextView(mActivity, null)
        val layoutParams= FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, 0, ZCBaseUtil.dp2px(1, mActivity), 0)
        textView.layoutParams = layoutParams
        textView.setGravity(Gravity.LEFT or Gravity.CENTER)
        textView.setTextStyle(ZCCustomTextStyle.NORMAL)
        textView.setTextColor(ZCBaseUtilKt.getColorOnAppThemeColor(mActivity))
        textView.maxLines = 1
        val paddingAllSide = ZCBaseUtil.dp2px(2, mActivity)
        textView.setPadding(paddingAllSide, paddingAllSide, paddingAllSide, paddingAllSide)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
        val bgShape: GradientDrawable =
            ContextCompat.getDrawable(mActivity, R.drawable.bg_for_group_week_textview) as GradientDrawable
        // Drawables from one resource share state, so `mutate` lets this chip's color change
        // without recoloring other chips.
        bgShape.mutate()
        bgShape.setColor(ZCBaseUtil.getThemeColor(mActivity))
        // Event chips may override the theme background with the record's own color. "+N more"
        // chips always keep the theme color.
        if (!isMoreBtn) {
            if (event.eventTitleBgColor != null) {
                bgShape.setColor(ZCViewUtil.getColorCodeForString(event.eventTitleBgColor, ZCBaseUtil.getThemeColor(mActivity)))
            }
        }
        textView.background = bgShape
        textView.setOnClickListener {
            if (it.tag != null) {
                val report: ZCReport = getReport()
                // The "+N more" path sends the events list action for the tapped group and date.
                // If the date fails to parse, the current time is used.
                if ((it.tag as String).contains("List")) {
                    val details = (it.tag as String).split("_")
                    val groupPosition = details[1].toInt()
                    var date: Date? = null
                    try {
                        date = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(
                            details[2]
                        )
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                    val cal = Calendar.getInstance()
                    if (date != null) {
                        cal.time = date
                    }
                    // Writes the tapped group and day back to the report before acting, so later
                    // code reading the report sees this selection.
                    report.calendarReportGroupPosition = groupPosition
                    report.calendarInstance = cal
                    if (actionHandler != null) {
                        // `details[3] + 1` is the index of the first event not shown on that day,
                        // since the tag stores the last shown index.
                        actionHandler!!.executeAction(CalendarReportUIAction.SHOW_EVENTS_LIST, ShowEventsListActionInfo(viewModel.zcComponent, cal.time, details[1].toInt(), null, details[3].toInt() + 1))
                    }
                } else {
                    // Event chip path. The date and group come from the `Recid_` tag, and the
                    // record's own tap action decides what happens.
                    val details = (it.tag as String).split("_")
                    val groupPosition = details[2].toInt()
                    var date: Date? = null
                    try {
                        date = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(
                            details[3]
                        )
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                    val cal = Calendar.getInstance()
                    if (date != null) {
                        cal.time = date
                    }
                    report.calendarReportGroupPosition = groupPosition
                    report.calendarInstance = cal
                    // Nothing runs when there is no tap action, when it is `DO_NOTHING`, or when
                    // its action list is empty.
                    if (event.onTapRecordAction != null && event.onTapRecordAction!!.recordActionType != ZCRecordActionType.DO_NOTHING && event.onTapRecordAction!!.actions.size > 0) {
                        // Runs the first action directly for `SHOW_HEADER_OR_PERFORM_ACTION` or
                        // for a single custom action. Any other case opens the actions dialog for
                        // the record.
                        if (event.onTapRecordAction!!.recordActionType == ZCRecordActionType.SHOW_HEADER_OR_PERFORM_ACTION || (event.onTapRecordAction!!.actions.size == 1 && event.onTapRecordAction!!.actions[0].type == ZCActionType.CUSTOM_ACTION)) {
                            actionHandler!!.executeAction(
                                event.onTapRecordAction!!.actions[0],
                                event)
                        } else {
                            ZCReportUIUtil.setMoreActionsDialog(
                                mActivity,
                                report,
                                actionHandler!!,
                                event.onTapRecordAction!!,
                                event,
                                0)
                        }
                    }
                }
            }
        }
        return textView
    }

    /**
     * Expects `viewModel.cal` on the last day of the shown week, where `setCurrentWeek` leaves it.
     * Adding 1 reaches the next week's first day. Subtracting 7 + `weekStartsOnValue` lands inside
     * the previous week. For example, with a Monday start and the week Mon 8 to Sun 14, Sun 14 - 8
     * = Sat 6, which `setCurrentWeek` then moves to Mon 1.
     */
    private fun setPreviousOrNextWeek(isPrevious: Boolean) {
        val reportTemp = viewModel.requireReportFromLiveData() as ZCReport
        val cal: Calendar = viewModel.cal
        var days = 1
        if (isPrevious) {
            days = -7 - reportTemp.weekStartsOnValue
        }
        cal[Calendar.DATE] = cal[Calendar.DATE] + days
        // Assigns the shared calendar object itself, so from here on the report and the view model
        // move together.
        reportTemp.calendarInstance = cal
    }

    /**
     * Today at 00:00:00.000 in the default time zone. Used only for the highlight check.
     */
    private fun getToday(): Calendar {
        val cal = Calendar.getInstance()
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        return cal
    }

    /**
     * Reapplies the header text size from its dimension and rebuilds the cards, since chip widths
     * and row packing depend on text size.
     */
    override fun onFontScaleChanged(view: View, newFontScale: Float, oldFontScale: Float) {
        currentWeekTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ZCBaseUtil.activity.resources.getDimension(R.dimen.calendar_header_title_textsize));
        buildScrollView()
    }

    override fun onDestroyView() {
        // Removes the font-scale registration made in `onViewCreated`.
        view?.setTag(R.id.fontScaleHelper, null)
        super.onDestroyView()
    }

    override fun getFragmentView() = mFragmentView

    override fun getCurrentTotalRecordCount() = getTotalRecordsCountOfCurrentWeek(getReport())

    /**
     * Counts the report's records from the start of the week's first day to the end of its last
     * day. `weekDatesList` must already be filled by `refreshUI`.
     */
    private fun getTotalRecordsCountOfCurrentWeek(report: ZCReport): Int {
        val start = Calendar.getInstance()
        start.time = weekDatesList[0]
        CalendarReportUtils.setHourToStartOfDay(start)
        val end = Calendar.getInstance()
        end.time = weekDatesList.last()
        CalendarReportUtils.setHourToEndOfDay(end)
        return CalendarReportUtils.getTotalRecordsCount(start.time, end.time, report)
    }
}
