/*
 * Gathers the helpers that the report screens share: per-report search history and update
 * observers kept in maps on this object, labels and icon glyphs for search operators and action
 * types, selector and shape drawables, and link, download and print handling. Because the state
 * lives in object fields, the search history, the observers and the print and menu flags last as
 * long as the process and are shared by every screen that reads them. Search screens take editable
 * columns from getSearchColumns, then move conditions across with setSearchConditionFromColumns
 * and record them with addSearchHistory. Image loading pairs AsyncDrawable with
 * cancelPotentialWork and getBitmapWorkerTask so that each view has at most one pending download.
 */
package com.zoho.creator.ui.report.base

import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.ui.report.calendarreport.CalendarReportUtils
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.net.Uri
import android.os.Environment
import android.print.PrintAttributes
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.URLSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.page.ZCHtmlTag
import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCCell
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordAction
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.URLPair
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AccessTokenFetchTask
import com.zoho.creator.ui.base.DownloadManagerDelegate
import com.zoho.creator.ui.base.ImageDownloadUtil
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextStyle
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCToast
import com.zoho.creator.ui.base.print.PrintAdapterCallback
import com.zoho.creator.ui.report.base.actions.ReportActionHandler
import com.zoho.creator.ui.report.base.layoutbuilder.QuickViewZmlLayoutBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.lang.ref.WeakReference

/** Shared helpers of the report screens: labels, counts, drawables, printing and downloads. */
object ZCViewUtil {

    const val IS_ABOVE_LOLLIPOP = true

    /** Set when a print started from a report screen; the screen cancels its bulk selection on return. */
    @JvmStatic
    var isPrintFromViewFragment = false

    /** Set when a swipe menu should close on return to the list. */
    @JvmStatic
    var doCloseMenu = false

    /** Ids of the media downloads still running. */
    @JvmField
    val downloaderRunningThreads: MutableSet<String> = HashSet()

    /**
     * Observers are keyed by a report's uniqueID, and one id may hold several;
     * notifyReportUpdateObservers calls every observer under the updated report's id. An observer
     * stays until unsubscribeToReportUpdates removes it.
     */
    private val reportUpdateObservers = HashMap<String, MutableList<ReportUpdateObserver>>()

    // ---- search, filter, sort and group screens ----

    private val searchHistory = HashMap<String, MutableList<List<com.zoho.creator.framework.model.components.report.ZCColumn>>>()

    /** The report's columns a search can use (copies to edit): not media, subform, notes or sections. */
    fun getSearchColumns(report: ZCReport): MutableList<com.zoho.creator.framework.model.components.report.ZCColumn> =
        report.getCopiedColumns(report.columns.filter {
            // A column is kept only when it is none of these: a media type as
            // ZCFieldType.isMediaField judges it, a subform, notes, a section or an AR field.
            !ZCFieldType.isMediaField(it.type) && it.type != ZCFieldType.SUB_FORM && it.type != ZCFieldType.NOTES &&
                it.type != ZCFieldType.SECTION && it.type != ZCFieldType.AR_FIELD
        })

    /**
     * History is held per report uniqueID in memory only, and this is null until the first
     * addSearchHistory for that report.
     */
    fun getSearchHistory(report: ZCReport): List<List<com.zoho.creator.framework.model.components.report.ZCColumn>>? =
        searchHistory[report.uniqueID]

    /** Keeps an applied search (its columns with conditions), latest first, at most ten. */
    fun addSearchHistory(report: ZCReport, columns: List<com.zoho.creator.framework.model.components.report.ZCColumn>) {
        // A report's list is created the first time a search is added for it.
        val list = searchHistory.getOrPut(report.uniqueID) { ArrayList() }
        // Inserting at index 0 keeps the newest search first.
        list.add(0, columns)
        // Trimming from the end drops the oldest entries. For example, an 11th add leaves ten
        // entries, with the oldest one gone.
        while (list.size > 10) list.removeAt(list.size - 1)
    }

    /**
     * This is true only when at least one search is stored; null and empty history both give
     * false.
     */
    fun isSearchHistoryAvailable(report: ZCReport): Boolean = !getSearchHistory(report).isNullOrEmpty()

    /** A composite column (a name, an address) whose parts can be searched one by one. */
    fun isSubfieldSearchEnabled(column: com.zoho.creator.framework.model.components.report.ZCColumn): Boolean = column.subColumns.isNotEmpty()

    /**
     * A null column gives false. Otherwise the result is true once any part has a condition,
     * whatever the whole column's own condition is.
     */
    fun isSubFieldsHasCondition(column: com.zoho.creator.framework.model.components.report.ZCColumn?): Boolean =
        column != null && column.subColumns.any { it.condition != null }

    /**
     * Clearing both the whole column and each part ensures that neither a whole-field search nor a
     * part search stays applied.
     */
    fun resetSearchCondition(column: com.zoho.creator.framework.model.components.report.ZCColumn) {
        column.condition = null
        column.subColumns.forEach { it.condition = null }
    }

    /** Copies each column's condition (and its parts') onto the column of the same name in [to]. */
    fun setSearchConditionFromColumns(from: List<com.zoho.creator.framework.model.components.report.ZCColumn>,
                                      to: List<com.zoho.creator.framework.model.components.report.ZCColumn>) {
        // Columns are matched by fieldName, not by position, so the two lists may differ in order
        // or length. Targets with no matching source keep their current conditions.
        for (target in to) {
            val source = from.firstOrNull { it.fieldName == target.fieldName } ?: continue
            // The source's condition replaces the target's even when it is null, which clears the
            // target.
            target.condition = source.condition
            // Parts are matched the same way by recursion, and only when the source has parts. A
            // source with no parts leaves the target's parts unchanged.
            if (source.subColumns.isNotEmpty()) {
                setSearchConditionFromColumns(source.subColumns, target.subColumns)
            }
        }
    }

    /** Asks whether to search a composite column as a whole or by its parts. */
    fun showCompositeFieldSearchOption(activity: Activity, column: com.zoho.creator.framework.model.components.report.ZCColumn,
                                       listener: com.zoho.creator.ui.report.base.actions.ui.CompositeFieldSearchOptionListener,
                                       title: String?): androidx.appcompat.app.AlertDialog {
        // The dialog has two rows. Index 0 is the whole column by its name; index 1 lists the
        // parts, e.g. "First, Last" for a column with those two parts. The click handler maps 0 to
        // onSearchWholeField and any other index to onSearchSubFields.
        val options = arrayOf(column.displayName, column.subColumns.joinToString(", ") { it.displayName })
        return androidx.appcompat.app.AlertDialog.Builder(activity).setTitle(title).setItems(options) { _, which ->
            if (which == 0) listener.onSearchWholeField(column) else listener.onSearchSubFields(column)
        }.show()
    }

    /** Points once at a column whose parts now have conditions, naming them. */
    fun showWalkThroughInfoForSubfieldSearchIfNeeded(activity: Activity, listView: View, column: com.zoho.creator.framework.model.components.report.ZCColumn?,
                                                     position: Int, title: String?) {
        // The hint shows only while the preference key reads true, which is its default; once it
        // has been set false the method returns at once.
        if (column == null || !isNeedToShowOnBoarding(activity, "SUBFIELD_SEARCH_WALKTHROUGH")) {
            return
        }
        // Only a RecyclerView with the row at this position laid out can anchor the hint.
        // Otherwise the method returns before touching the preference, so the hint can still show
        // on a later call.
        val row = (listView as? androidx.recyclerview.widget.RecyclerView)?.layoutManager?.findViewByPosition(position) ?: return
        // The flag is cleared before the tooltip shows.
        updateReportPreference(activity, "SUBFIELD_SEARCH_WALKTHROUGH", false)
        // The tooltip text is the names of the parts that have conditions, joined with commas.
        getTooltipInstance(activity, column.subColumns.filter { it.condition != null }.joinToString(", ") { it.displayName }, title).show(row)
    }

    /** The operators a column's search offers, as the user reads them. */
    fun getsearchConditionList(column: com.zoho.creator.framework.model.components.report.ZCColumn?, context: Context): List<String> {
        // A null column falls back to single-line, so it gets the text operators.
        val type = column?.type ?: ZCFieldType.SINGLE_LINE
        // Each list holds codes that getSearchOperatorString turns into labels, in the order the
        // rows appear. Code 18 has no case there and takes the default "is" label.
        val codes = when {
            ZCFieldType.isNumberField(type) -> listOf(18, 19, 20, 21, 22, 23, 29, 30)
            type == ZCFieldType.DATE || type == ZCFieldType.DATE_TIME -> listOf(18, 19, 20, 21, 29, 30)
            // A decision checkbox offers only the true and false labels.
            type == ZCFieldType.DECISION_CHECK_BOX -> listOf(49, 50)
            else -> listOf(18, 19, 26, 27, 24, 25, 29, 30)
        }
        // The field type is passed on so that 20 and 21 read as before and after for dates. For
        // example, a date column gives: is, is not, before, after, is empty, is not empty.
        return codes.map { getSearchOperatorString(context, it, type) }
    }

    /** An operator's label: "before" and "after" for dates, "less than" and "greater than" otherwise. */
    fun getSearchOperatorString(context: Context, operator: Int, fieldType: ZCFieldType?): String {
        // Date and date-time both count as dates; a null type counts as not a date.
        val isDate = fieldType == ZCFieldType.DATE || fieldType == ZCFieldType.DATE_TIME
        // Any code outside this table, including 18, falls to the "is" label.
        val res = when (operator) {
            19 -> R.string.recordlisting_customsearch_label_isnot
            20 -> if (isDate) R.string.recordlisting_customsearch_label_before else R.string.recordlisting_customsearch_label_lessthan
            21 -> if (isDate) R.string.recordlisting_customsearch_label_after else R.string.recordlisting_customsearch_label_greaterthan
            22 -> R.string.recordlisting_customsearch_label_lessthanorequal
            23 -> R.string.recordlisting_customsearch_label_greaterthanorequal
            24 -> R.string.recordlisting_customsearch_label_startswith
            25 -> R.string.recordlisting_customsearch_label_endswith
            26 -> R.string.recordlisting_customsearch_label_contains
            27 -> R.string.recordlisting_customsearch_label_notcontains
            29 -> R.string.recordlisting_customsearch_label_isempty
            30 -> R.string.recordlisting_customsearch_label_isnotempty
            49 -> R.string.recordlisting_customsearch_label_true
            50 -> R.string.recordlisting_customsearch_label_false
            else -> R.string.recordlisting_customsearch_label_is
        }
        return context.getString(res)
    }

    /** Told when a report's summary screen wants to open a downloaded media file. */
    interface OnPostSummaryFileDownloadActionsHelper {
        /**
         * The record id of the finished file's record is passed in and may be null.
         */
        fun canExecuteOpenActionForMediaFileOnDownloadCompletion(recordId: String?): Boolean
    }

    /** A placeholder drawable that remembers the download that will replace it. */
    class AsyncDrawable(res: Resources, bitmap: Bitmap?, task: ImageDownloadUtil.AsyncTaskInterface) : BitmapDrawable(res, bitmap) {
        /**
         * The task is held through a weak reference, so the drawable does not keep a download
         * alive; task reads null once the task has been collected.
         */
        private val taskReference = WeakReference(task)
        val task: ImageDownloadUtil.AsyncTaskInterface? get() = taskReference.get()
    }

    /** The rows of an actions popup or dialog: each action's name beside its icon. */
    class ActionsListViewAdapter(context: Context, items: List<String?>, private val showIcon: Boolean,
                                 private val report: ZCReport?, private val actions: List<ZCAction>) :
        ArrayAdapter<String?>(context, android.R.layout.simple_list_item_1, items) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getView(position, convertView, parent) as TextView
            // Rows reuse the plain list item layout, and each is at least 44dp high.
            view.minHeight = ZCBaseUtil.dp2px(44, context)
            // An action's type name becomes the row's accessibility description only when icons
            // are on and the row has a matching action; items beyond the actions list get none.
            if (showIcon && position < actions.size) {
                view.contentDescription = actions[position].type.name
            }
            return view
        }
    }

    /**
     * This returns the plain string for resId; the report is not consulted.
     */
    fun getMessage(context: Context, report: ZCReport?, resId: Int): String = context.getString(resId)

    /** A message for the report; `args` fill the message's placeholders when given. */
    fun getMessage(context: Context, report: ZCReport?, resId: Int, isRecordMessage: Boolean, vararg args: String?): String {
        // Null arguments become empty strings before formatting.
        val filled = args.map { it ?: "" }
        // With no arguments the raw string is returned, so placeholders in it are left
        // unformatted.
        return if (filled.isEmpty()) context.getString(resId) else context.getString(resId, *filled.toTypedArray())
    }

    /** A report's records; a calendar's are those on its calendar day, in its group. */
    fun getRecords(report: ZCReport?): MutableList<ZCRecord> {
        // A null report gives a new empty list.
        report ?: return ArrayList()
        val day = report.calendarInstance
        // A calendar needs a selected day and at least one group to take this path.
        if (report.type == ZCComponentType.CALENDAR && day != null && report.groups.isNotEmpty()) {
            // The group position is clamped into range. For example, position 5 with 3 groups uses
            // group 2, and -1 uses group 0.
            val group = report.groups[report.calendarReportGroupPosition.coerceIn(0, report.groups.size - 1)]
            // The day's events are wrapped in a new list, so callers can change the result without
            // touching the group's map.
            return ArrayList(CalendarReportUtils.getRecordsFromMonthEvents(group.eventRecordsMap, day.time))
        }
        // A map's records at the place of its selected marker.
        if (report.type == ZCComponentType.MAP && report.recInSpecificLocOFMap) {
            // A record's coordinates must equal the report's exactly, and the matches go into a
            // new list.
            return report.records.filterTo(ArrayList()) { it.latitude == report.latitude && it.longitude == report.longitude }
        }
        // Otherwise the report's own list is returned, so changes to the result change the report.
        return report.records
    }

    /** The icon-font glyph of an action type. */
    fun getStringForActionType(type: ZCActionType, context: Context): String {
        // Save offline and both export types share one glyph, and any type not listed gets the
        // "more" glyph.
        val res = when (type) {
            ZCActionType.ADD -> R.string.icon_add
            ZCActionType.DELETE -> R.string.icon_delete
            ZCActionType.RECORD_SUMMARY -> R.string.icon_View
            ZCActionType.SAVE_OFFLINE, ZCActionType.EXPORT, ZCActionType.EXPORT_WHOLE_REPORT -> R.string.icon_save_to_device
            ZCActionType.SEARCH -> R.string.ui_label_search
            else -> R.string.icon_more
        }
        return context.getString(res)
    }

    /** The name of a report action as a menu shows it. */
    fun getActionNameForViewActions(report: ZCReport, type: ZCActionType, context: Context): String {
        // A value of 0 marks a type that has no fixed label.
        val res = when (type) {
            ZCActionType.EDIT -> R.string.ui_label_edit
            ZCActionType.DELETE -> R.string.ui_label_delete
            ZCActionType.SEARCH -> R.string.ui_label_search
            ZCActionType.PRINT -> R.string.ui_label_print
            ZCActionType.SAVE_OFFLINE -> R.string.ui_label_save_to_device
            else -> 0
        }
        if (res != 0) {
            return context.getString(res)
        }
        // Other types take the display name of the navigation menu's action of that type. Failing
        // that, the enum name is lowercased, underscores become spaces and the first letter is
        // capitalised, so EXPORT_WHOLE_REPORT gives "Export whole report".
        return report.navigationMenuAction?.actions?.firstOrNull { it.type == type }?.actionDisplayName
            ?: type.name.lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() }
    }

    /** The report's menu actions, less those an embedding tag hides. */
    fun getNavigationMenuAction(report: ZCReport, htmlTag: ZCHtmlTag?, isEmbedded: Boolean, context: Context): ZCRecordAction {
        // This falls back from the navigation menu to the header menu, then to an empty action
        // list, so the result is never null.
        val menuAction = report.navigationMenuAction ?: report.headerMenuAction ?: ZCRecordAction(emptyList())
        // Without a tag, the menu object is returned as it is.
        if (htmlTag == null) {
            return menuAction
        }
        // An action is kept only when canAddZCAction allows its type for the tag; isEmbedded and
        // context play no part.
        return ZCRecordAction(menuAction.actions.filter { ZCReport.canAddZCAction(htmlTag, it.type) })
    }

    /**
     * Counts each filter with at least one selected value, plus one for a chosen custom filter.
     * For example, two filters with selections and a custom filter give 3.
     */
    fun getFilteredCount(report: ZCReport): Int = report.filters.count { it.selectedValues.isNotEmpty() } +
        (if (report.selectedCustomFilter != null) 1 else 0)

    /**
     * Only top-level columns with their own condition count; a column searched only through its
     * parts adds nothing.
     */
    fun getSearchCount(report: ZCReport): Int = report.columns.count { it.condition != null }

    fun getSortedColumnsCount(report: ZCReport): Int = report.sortByColumns.size

    fun getGroupedColumnsCount(report: ZCReport): Int = report.groupByColumns.size

    /**
     * Zia search needs both the app-wide switch and at least one searched column.
     */
    fun canShowZiaSearchInReport(report: ZCReport): Boolean = ZCBaseUtil.isZiaSearchEnabled() && getSearchCount(report) > 0

    fun doZiaSearch(report: ZCReport) {
    }

    /**
     * The ripple sits over the view's current background, with 4dp corners.
     */
    fun getZiaSearchButtonRipple(context: Context, view: View): Drawable =
        ZCBaseUtilKt.getRoundedSelector(ContextCompat.getColor(context, R.color.report_default_ripple_color), ZCBaseUtil.dp2px(4, context), view.background)

    fun getRoundedSelector(rippleColor: Int, cornerRadius: Int, content: Drawable?): Drawable =
        ZCBaseUtilKt.getRoundedSelector(rippleColor, cornerRadius, content)

    fun getSelectorDrawableForRecordListing(content: Drawable?): Drawable =
        ZCBaseUtilKt.getRoundedSelector(Color.parseColor("#1F000000"), 0, content)

    fun getCircleSelector(rippleColor: Int, isBorderless: Boolean, content: Drawable?): Drawable {
        // The oval mask keeps the ripple round.
        val mask = ShapeDrawable(OvalShape())
        return android.graphics.drawable.RippleDrawable(android.content.res.ColorStateList.valueOf(rippleColor), content, mask)
    }

    fun getGradientDrawable(color: Int, shape: Int, cornerRadius: Int): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = shape
        drawable.setColor(color)
        // A radius of 0 or less leaves the corners square.
        if (cornerRadius > 0) {
            drawable.cornerRadius = cornerRadius.toFloat()
        }
        return drawable
    }

    fun getDividerDrawable(color: Int, height: Int): Drawable {
        val drawable = GradientDrawable()
        drawable.setColor(color)
        // Width -1 gives the drawable no intrinsic width, and a height of 0 or less becomes 1
        // pixel.
        drawable.setSize(-1, if (height > 0) height else 1)
        return drawable
    }

    fun getLinkColor(context: Context): Int = ContextCompat.getColor(context, R.color.material_text_link_color)

    fun getURLLinkColor(context: Context): Int = getLinkColor(context)

    /**
     * The first matching state wins: a disabled view draws gray, and any other state draws the
     * link color.
     */
    fun getLinkColorWithDisabledState(context: Context): android.content.res.ColorStateList =
        android.content.res.ColorStateList(arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
            intArrayOf(Color.GRAY, getLinkColor(context)))

    fun getColorCodeForString(color: String?, defaultColor: Int): Int {
        return try {
            // Null or empty input gives the default. So does a string Color.parseColor cannot
            // read, since the IllegalArgumentException it throws is caught; for example,
            // "blue-ish" yields defaultColor.
            if (color.isNullOrEmpty()) defaultColor else Color.parseColor(color)
        } catch (e: IllegalArgumentException) {
            defaultColor
        }
    }

    fun stringFromHtml(html: String?): Spanned? = ZCBaseUtilKt.stringFromHtml(html)

    /** The title of a group: its header values joined. */
    fun getTitle(values: List<String>?): String = values?.joinToString(" - ") ?: ""

    fun dismissRefreshBar(context: Context, refreshBar: View) {
        // The bar fades out over 200ms, is then hidden, and its alpha is reset to 1 so that the
        // next time it is made visible it is not still transparent.
        refreshBar.animate().alpha(0f).setDuration(200).withEndAction {
            refreshBar.visibility = View.GONE
            refreshBar.alpha = 1f
        }.start()
    }

    fun subscribeToReportUpdates(reportId: String, observer: ReportUpdateObserver) {
        // The same observer added twice is stored twice and is called twice.
        reportUpdateObservers.getOrPut(reportId) { ArrayList() }.add(observer)
    }

    fun unsubscribeToReportUpdates(reportId: String, observer: ReportUpdateObserver) {
        reportUpdateObservers[reportId]?.remove(observer)
    }

    /** Tells the screens that show the same report (events lists) of its new copy. */
    fun notifyReportUpdateObservers(report: ZCReport) {
        // The loop runs over a copy, so an observer may unsubscribe from inside onReportUpdated
        // without disturbing it.
        reportUpdateObservers[report.uniqueID]?.toList()?.forEach { it.onReportUpdated(report) }
    }

    fun setBulkSelectionRecordsCountInTextview(context: Context, report: ZCReport, textView: TextView, count: Int) {
        val total = report.totalNoOfRecords
        // With a known total this shows, for example, "3 / 50"; a total of 0 or less shows just
        // the count.
        textView.text = if (total > 0) "$count / $total" else count.toString()
    }

    fun runAnimationForRecordListBulkSelection(context: Context, view: View, animate: Boolean) {
        view.visibility = View.VISIBLE
        if (animate) {
            view.alpha = 0f
            // Fades the view in over 225ms, starting from fully transparent.
            view.animate().alpha(1f).setDuration(225).start()
        }
    }

    fun runCloseAnimationForRecordListBulkSelection(context: Context, view: View, animate: Boolean) {
        if (animate) {
            // After fading out, the view is hidden and its alpha reset to 1, so the next open
            // starts from a known state.
            view.animate().alpha(0f).setDuration(225).withEndAction { view.visibility = View.GONE; view.alpha = 1f }.start()
        } else {
            view.visibility = View.GONE
        }
    }

    /** Cancels an earlier download into the view unless it fetches the same url; true when a new one may start. */
    fun cancelPotentialWork(url: String?, view: View?): Boolean {
        // No pending download on the view means a new one may start.
        val task = getBitmapWorkerTask(view) ?: return true
        // The view's image is already on its way.
        if (task.imageUrl == url) return false
        // A different url means the old download is cancelled, so it cannot set a stale image on
        // the reused view.
        task.cancelTask()
        return true
    }

    fun getBitmapWorkerTask(view: View?): ImageDownloadUtil.AsyncTaskInterface? {
        // An ImageView carries the placeholder as its drawable; other views carry it as their
        // background.
        val drawable = when (view) {
            is ImageView -> view.drawable
            null -> null
            else -> view.background
        }
        // Only an AsyncDrawable has a task. Any other drawable gives null, as does a task that has
        // been collected.
        return (drawable as? AsyncDrawable)?.task
    }

    /**
     * Falls back to the app's internal files directory when getExternalFilesDir returns null.
     */
    fun getExternalStorageDirForStoringFiles(context: Context): File =
        context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir

    /** Downloads a report export (or any creator file) with the user's token through the system's download manager. */
    fun downloadRecords(activity: Activity, fragment: androidx.fragment.app.Fragment?, urlPair: URLPair, fileName: String, callback: Any?) {
        // Each pair is joined as name=encodedValue with "&"; values are encoded, names are not.
        val params = urlPair.nvPair?.joinToString("&") { it.name + "=" + Uri.encode(it.value) }
        // The parameters join with "&" when the url already contains "?", and with "?" otherwise.
        // For example, "a/b?x=1" plus p=2 gives "a/b?x=1&p=2".
        val url = if (params.isNullOrEmpty()) urlPair.url else urlPair.url + (if (urlPair.url.contains("?")) "&" else "?") + params
        AccessTokenFetchTask.getAccessToken(object : AccessTokenFetchTask.AccessTokenFetchCallback {
            override fun onTokenFetchStart() {}

            override fun onTokenFetchCompleted(accessToken: String) {
                // The download is queued only once a token has come back, and the token goes with
                // the pair's headers.
                val id = DownloadManagerDelegate.getInstance(activity).downloadFile(url, fileName, accessToken, urlPair.headers)
                // A returned id of -1 shows the generic error toast.
                if (id == -1L) {
                    ZCToast.makeText(activity, activity.getString(R.string.commonerror_erroroccured), Toast.LENGTH_SHORT).show(true)
                }
            }
        })
    }

    /**
     * Prints the given records (all the report's when empty) as a table of their values, after the
     * server's print audit allows it.
     */
    fun showPrintSettingsDialog(activity: ZCBaseActivity, report: ZCReport, records: ArrayList<ZCRecord>, isPageNumberShown: Boolean,
                                mediaSize: PrintAttributes.MediaSize?, fileName: String?) {
        // An empty selection prints report.records as currently held.
        val toPrint = if (records.isEmpty()) report.records else records
        // The flag is set before the audit runs, so it is set whether or not printing then goes
        // ahead.
        isPrintFromViewFragment = true
        // The coroutine runs on the main thread; only the audit call moves to the IO dispatcher.
        CoroutineScope(Dispatchers.Main).launch {
            // Any exception from the audit is treated the same as a refusal.
            val allowed = try {
                withContext(Dispatchers.IO) { ZOHOCreator.checkAuditForPrint(report, 1) }
            } catch (e: Exception) {
                false
            }
            if (!allowed) {
                ZCToast.makeText(activity, activity.getString(R.string.commonerror_erroroccured), Toast.LENGTH_SHORT).show(true)
                return@launch
            }
            // The printed view is a vertical list: the report name in bold first, then one line
            // per record.
            val table = LinearLayout(activity)
            table.orientation = LinearLayout.VERTICAL
            table.addView(TextView(activity).apply { text = report.componentName; setTypeface(typeface, Typeface.BOLD) })
            for (record in toPrint) {
                table.addView(TextView(activity).apply {
                    // Each value prints as "field: display value", separated by three spaces; a
                    // missing field or value prints as empty text.
                    text = record.values.joinToString("   ") { (it.field?.displayName ?: "") + ": " + (it.displayValue ?: "") }
                })
            }
            // The file name falls back to the report's name.
            ZCReportUIUtil.setSettingsToZCAndroidViewPrintDocumentAdapter(activity, mediaSize, fileName ?: report.componentName,
                isPageNumberShown, object : PrintAdapterCallback {
                    override fun getViewToPrint(): View = table
                    override fun onPrintFinished() {}
                })
        }
    }

    fun createNewCustomTextView(context: Context, textColor: Int, style: ZCCustomTextStyle, gravity: Int, text: String, textSize: Int): ZCCustomTextView {
        val textView = ZCCustomTextView(context)
        textView.setTextColor(textColor)
        textView.setTextStyle(style)
        // The TextView textSize setter takes scaled pixels, so textSize is in sp.
        textView.textSize = textSize.toFloat()
        textView.text = text
        textView.gravity = gravity
        return textView
    }

    /** A hint bubble with [text] to show beside a view. */
    fun getTooltipInstance(context: Context, text: String, title: String?): ReportTooltip = ReportTooltip(context, text)

    /** Tapping a mail value: the user writes to it or copies it. */
    fun showEmailOnClickOptions(context: Context, view: View?, email: String?) {
        // A null address shows no dialog.
        val address = email ?: return
        val options = arrayOf(context.getString(R.string.ui_label_open), context.getString(R.string.ui_label_copy))
        androidx.appcompat.app.AlertDialog.Builder(context).setItems(options) { _, which ->
            if (which == 0) {
                // Index 0 opens a mail app through a mailto link; if no app can handle it, an
                // error toast shows instead of a crash.
                try {
                    context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address")))
                } catch (e: android.content.ActivityNotFoundException) {
                    ZCToast.makeText(context, context.getString(R.string.commonerror_erroroccured), Toast.LENGTH_SHORT).show(true)
                }
            } else {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                // Index 1 copies the address to the clipboard, using it also as the clip's label.
                clipboard.setPrimaryClip(android.content.ClipData.newPlainText(address, address))
            }
        }.show()
    }

    /** Opens an address in a maps app, by its coordinates when known. */
    fun openAddressInGoogleMap(context: Context, latitude: String, longitude: String, address: String?) {
        // Coordinates are used when latitude parses as a number and is not exactly "0.0". For
        // example, "12.9" with longitude "77.6" gives "geo:12.9,77.6?q=12.9,77.6", while "0.0" or
        // "" searches the encoded address at geo:0,0.
        val query = if (latitude.toDoubleOrNull() != null && latitude != "0.0") "geo:$latitude,$longitude?q=$latitude,$longitude"
        else "geo:0,0?q=" + Uri.encode(address ?: "")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(query))
        // Nothing happens when no app can handle the geo link.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    }

    /** Opens a link tapped in a record through the report's action handler. */
    fun loadUrl(actionHandler: ReportActionHandler, url: String) {
        // The link opens as a new window through the shared openUrl path, using the handler's
        // activity and fragment.
        ZCBaseUtil.openUrl(url, actionHandler.activity, actionHandler.fragment, null, ZCOpenUrl.WindowType.NEW_WINDOW, "", 21, null)
    }

    /** Makes each link in the text open through the action handler, underlined or not. */
    fun setURLSpansForField(actionHandler: ReportActionHandler, textView: TextView, text: CharSequence, isUnderLine: Boolean, linkColor: Int) {
        // The spans are rebuilt on a copy of the text, so the caller's text keeps its own spans.
        val spannable = SpannableStringBuilder(text)
        // Each URLSpan is swapped for one over the same range that routes its tap to loadUrl. Its
        // drawing sets only the link color and the underline, without calling the superclass.
        for (span in spannable.getSpans(0, spannable.length, URLSpan::class.java)) {
            val start = spannable.getSpanStart(span)
            val end = spannable.getSpanEnd(span)
            spannable.removeSpan(span)
            spannable.setSpan(object : URLSpan(span.url) {
                override fun onClick(widget: View) = loadUrl(actionHandler, url)
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = linkColor
                    ds.isUnderlineText = isUnderLine
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = spannable
        // LinkMovementMethod is needed for taps on the spans to reach onClick.
        textView.movementMethod = android.text.method.LinkMovementMethod.getInstance()
    }

    fun stripUnderlines(textView: TextView) {
        // Only text that is already Spannable is changed; plain text is left as it is.
        val text = textView.text as? Spannable ?: return
        for (span in text.getSpans(0, text.length, URLSpan::class.java)) {
            val start = text.getSpanStart(span)
            val end = text.getSpanEnd(span)
            text.removeSpan(span)
            // The replacement span keeps the default link drawing and click, but turns the
            // underline off.
            text.setSpan(object : URLSpan(span.url) {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                }
            }, start, end, 0)
        }
        // Setting the text again makes the view redraw with the new spans.
        textView.text = text
    }

    fun replaceRegex(text: SpannableStringBuilder, regex: String, replacement: String) {
        // Each match is replaced, and the next search starts just past the inserted text, so the
        // replacement itself is not rescanned. For example, regex "a+" with "b" turns "caat" into
        // "cbt".
        var match = Regex(regex).find(text)
        while (match != null) {
            text.replace(match.range.first, match.range.last + 1, replacement)
            match = Regex(regex).find(text, match.range.first + replacement.length)
        }
    }

    /**
     * Judged by extension alone, ignoring case, so "MP4" counts.
     */
    fun isMediaField(extension: String): Boolean =
        extension.lowercase() in setOf("mp3", "mp4", "wav", "m4a", "aac", "3gp", "mkv", "webm", "ogg", "mov")

    /**
     * Values with tables or images go to a web view; other HTML shows as text.
     */
    fun isWebViewForRichTextField(value: String?): Boolean = value != null && (value.contains("<table") || value.contains("<img"))

    fun getFileTypeIconSummaryNew(extension: String, context: Context): String = context.getString(
        when {
            // Audio extensions get the audio glyph, other media extensions get the video glyph,
            // and anything else gets the unknown-file glyph.
            isMediaField(extension) && extension.lowercase() in setOf("mp3", "wav", "m4a", "aac", "ogg") -> R.string.icon_summary_mp3_field
            isMediaField(extension) -> R.string.icon_summary_video_field
            else -> R.string.icon_summary_file_unknown
        })

    fun setConditionFormatingChanges(textView: TextView, value: ZCRecordValue) {
    }

    fun getFileUploadUrlForSubformImageValue(fileValue: String, report: ZCReport, record: ZCRecord, imageHeight: Int,
                                             withImageTag: Boolean, viewId: String?): String {
        // The url is built from the record's id and the file value. When requested, it is wrapped
        // in an img tag of the given height for HTML display.
        val url = ImageDownloadUtil.getFileDownloadURLForDownloadingFile(record.recordId, null, null, report, null, fileValue, null, 0, false)
        return if (withImageTag) "<img src='$url' height='$imageHeight'/>" else url
    }

    /** The download address of one photo or signature of a record's field (null for an empty path). */
    fun getPhotoAndSignatureFieldURL(photo: String, record: ZCRecord, value: ZCRecordValue, appOwner: String, appLinkName: String,
                                     viewLinkName: String): URLPair? {
        // Blank paths include whitespace-only ones.
        if (photo.isBlank()) {
            return null
        }
        return ZOHOCreator.getFileDownloadURLPair(photo, appOwner, appLinkName, viewLinkName, true, value.field.fieldName, record.recordId,
            null, record.recordId)
    }

    /** A cell's HTML (a subform's entries) as the text it shows. */
    fun getFormattedText(report: ZCReport, view: TextView?, html: String, value: ZCRecordValue, cell: ZCCell?, context: Context,
                         isDecoded: Boolean, maxLines: Int, isHtml: Boolean, isBold: Boolean): CharSequence =
        stringFromHtml(html) ?: ""

    /** A record value as its cell shows it: formatted and styled as in the report's quick view, links tappable. */
    fun setTextProperty(report: ZCReport, record: ZCRecord, value: ZCRecordValue, cell: ZCCell?, context: Context, view: View?,
                        isSingleLine: Boolean, isOpenedInSummary: Boolean, actionHandler: ReportActionHandler): CharSequence =
        QuickViewZmlLayoutBuilder(context, report, actionHandler, RecordItemLayoutBuilder(context, report, 1)).setTextProperty(record, value, cell, view, null)

    /**
     * All report preferences share one private preferences file.
     */
    fun getUserSpecificPreferences(context: Context) = context.getSharedPreferences("ZCReportPreferences", Context.MODE_PRIVATE)

    fun updateReportPreference(context: Context, key: String, value: Boolean) {
        getUserSpecificPreferences(context).edit().putBoolean(key, value).apply()
    }

    /**
     * Onboarding keys default to true, so a hint keeps showing until updateReportPreference stores
     * false.
     */
    fun isNeedToShowOnBoarding(context: Context, key: String): Boolean = getUserSpecificPreferences(context).getBoolean(key, true)

    fun updateUserSpecificReportPreference(context: Context, key: String, value: Int) {
        // The key is prefixed with the user's zuId; with no user, string concatenation makes the
        // prefix the text "null".
        getUserSpecificPreferences(context).edit().putInt(ZOHOCreator.getZohoUser(false)?.zuId + key, value).apply()
    }

    /**
     * Reads the same per-user key format that updateUserSpecificReportPreference writes, with
     * "MapType" as the key.
     */
    fun getMapTypePreference(context: Context, defaultValue: Int): Int =
        getUserSpecificPreferences(context).getInt(ZOHOCreator.getZohoUser(false)?.zuId + "MapType", defaultValue)

    /** The offline table that stores a report's records. */
    fun getOfflineTableName(report: ZCReport): String =
        "zcViewOffline_" + report.appOwner + "_" + report.appLinkName + "_" + report.componentLinkName

    /**
     * The animator changes the view's layout height on each frame; the caller sets its duration
     * and starts it.
     */
    fun slideAnimatorVertical(view: View, start: Int, end: Int): ValueAnimator {
        val animator = ValueAnimator.ofInt(start, end)
        animator.addUpdateListener {
            // requestLayout is needed for the new height to take effect.
            view.layoutParams.height = it.animatedValue as Int
            view.requestLayout()
        }
        return animator
    }

    fun copyOpenUrlStatesToNewIntent(activity: Activity, intent: Intent) {
        // Copies the current screen's HTML-view and popup flags to the next screen, defaulting to
        // false when they are absent.
        intent.putExtra("ISFROMHTMLVIEW", activity.intent.getBooleanExtra("ISFROMHTMLVIEW", false))
        intent.putExtra("openAsPopup", activity.intent.getBooleanExtra("openAsPopup", false))
    }

    /** Opens a url a script or action sent back, as a link of the app. */
    fun handleComponentSwitchInMobile(url: String, fragment: androidx.fragment.app.Fragment?, activity: ZCBaseActivity, requestCode: Int,
                                      windowType: Int, isOverMap: Boolean, isFromHtmlView: Boolean, finishActivity: Boolean,
                                      param1: Any?, param2: Any?) {
        // Only url, fragment and activity are used, and the link opens as a new window through
        // openUrl.
        ZCBaseUtil.openUrl(url, activity, fragment, null, ZCOpenUrl.WindowType.NEW_WINDOW, "", 21, null)
    }
}

/** A screen that shows a report and takes its newer copies. */
interface ReportUpdateObserver {
    /**
     * Called by notifyReportUpdateObservers with the updated report, on the caller's thread.
     */
    fun onReportUpdated(zcReport: ZCReport)
}
