/*
 * Shows a bottom-sheet dialog in which the user picks several choices for one form field's record
 * value. onCreateView finds the views and then takes one of two routes: it shows the record
 * value's stored choices at once, or it sets `state` and starts lookUpTask, whose doInBackground
 * and onPostExecute both branch on that same value. After that, typing, row clicks, the select-all
 * bar and the selected-count control all work on shared lists: zcChoices, selChoiceList,
 * selectedChoices and selectedChoicesWithSearch. Each of them rebuilds or updates the
 * MultiChoiceAdapter from those lists. When the sheet is dismissed, onDismiss writes the adapter's
 * selection back into the record value and, unless the add icon closed the sheet, passes it to the
 * parent form fragment.
 */
package com.zoho.creator.ui.form

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.model.connection.ZCConnection
import com.zoho.creator.framework.model.connection.ZCConnectionForm
import com.zoho.creator.framework.utils.ZCOfflineUtil
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.CustomTooltipArrowView
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.SoftKeyboardHandledLinearLayout
import com.zoho.creator.ui.base.ZCAsyncTask
import com.zoho.creator.ui.base.ZCAsyncTaskHelper
import com.zoho.creator.ui.base.ZCAsyncTaskInterface
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.ZCTaskInvokerExtended
import com.zoho.creator.ui.form.view.BottomSheetChoiceListView

import java.text.Normalizer
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.RejectedExecutionException

/**
 * Build this through one of the secondary constructors. The no-argument primary constructor leaves
 * recordValue null, and onCreateView then returns no view at all. Both secondary constructors copy
 * the field and its type from the record value. Only the six-argument one sets the application,
 * connection and connection form that the state-993 fetch reads.
 */
class MultiSelectBottomSheetFragment() : BottomSheetDialogFragment(), ZCTaskInvokerExtended, AbsListView.OnScrollListener, ZCAsyncTaskInterface {
    var bottomSheetListView: BottomSheetChoiceListView? = null
        private set
    lateinit var bottomSheetDialog: Dialog
    /**
     * Choices the list shows outside the selected-only view. onCreateView and every finished load
     * replace it with the record value's choices. State 996 replaces it with the subset that
     * matches the search.
     */
    var zcChoices: MutableList<ZCChoice> = ArrayList()
    /**
     * The current selection. It starts as the record value's choice values. After a row or
     * select-all click it points at selectedChoices itself through searchedSelectedChoices, so
     * later changes to that list show up here too.
     */
    var selChoiceList: MutableList<ZCChoice>? = null
    var noChoiceAvailableLayout: LinearLayout? = null
        private set
    /**
     * Text read from the search box by performSearchChoiceAction. The in-memory filters and state
     * 996 match the choices against it.
     */
    private var searchString: String = ""
    var recordValue: ZCRecordValue? = null
        private set
    /**
     * Task for the latest load. Its status decides whether a scroll may start a load-more. A
     * keystroke or onDismiss cancels it if it has not finished.
     */
    private var lookUpTask: ZCAsyncTask<Any?>? = null
    private var field: ZCField? = null
    private var fieldType: ZCFieldType? = null
    var searchEditText: ZCCustomEditText? = null
        private set
    /**
     * Display density, set in onCreateView. It turns dp values such as offset into pixels for the
     * peek height and the tooltip elevation.
     */
    private var scale: Float = 0.0f
    /**
     * Search text saved when the selected-only view opens and written back into the box when it
     * closes.
     */
    private var previousSearchString: String = ""
    private lateinit var fragmentView: View
    private var searchLayout: LinearLayout? = null
    private var themeColor = -1
    private var cancelSearchIcon: ZCCustomTextView? = null
    private var lookupAddIcon: ZCCustomTextView? = null
    private var mActivity: Activity? = null
    private var bottomSheet: FrameLayout? = null
    /**
     * True while the list shows only the selected choices. Row and select-all clicks, the count
     * colours and arrows, and the search path all branch on it. Collapsing the sheet sets it back
     * to false.
     */
    private var isShowingSelectedChoices = false
    /**
     * Working list of selected choices. It is filled from the record value when choices are shown
     * or loaded, and changed through setSearchedSelectedChoices and removeSelectedSearchedChoice.
     * searchedSelectedChoices returns this same list, not a copy.
     */
    private val selectedChoices: MutableList<ZCChoice> = ArrayList()
    /**
     * Selected choices that matched a non-empty search while the selected-only view was shown. It
     * is cleared at the start of each in-memory search and when the selected-only view opens.
     */
    private val selectedChoicesWithSearch: MutableList<ZCChoice> = ArrayList()
    private var footer: RelativeLayout? = null
    private var multiChoiceAdapter: MultiChoiceAdapter? = null
    /**
     * One-shot flag, set just before onSelectedCountClick changes the search box from code. The
     * text watcher sees it, clears it and skips the search for that change.
     */
    private var textChangedForSelectedChoices = false
    private var contentLayout: RelativeLayout? = null
    private var behavior: BottomSheetBehavior<*>? = null
    /**
     * Peek height of the collapsed sheet in dp. onBottomSheetShow multiplies it by scale, so at a
     * density of 2 the sheet peeks at 1000 px.
     */
    private var offset = 500
    /**
     * Turned on in onCreateView for non-lookup fields, other than users multi-select, that have at
     * least one choice. When it is on, the select-all bar with its "x of y" count takes the place
     * of the floating selected-count chip.
     */
    private var isSelectAllEnabled = false
    private var selected_choices_count_text_view: ZCCustomTextView? = null
    var selected_choices_count_layout: FrameLayout? = null
        private set
    private var choiceCount: ZCCustomTextView? = null
    /**
     * False when the field opens with ten or fewer choices, which keeps the floating
     * selected-count chip hidden. A finished first load and refreshChoices set it again from the
     * new choice count.
     */
    private var canShowSelectedCount = true
    private var isTextChangedFromCancelSearch = false

    private var titleTextView: ZCCustomTextView? = null
    private var isSearchInListViewFocused = false
    var progressBarLayout: RelativeLayout? = null
        private set
    /**
     * First visible row from the last onScroll. After a load-more the list returns to this row,
     * because the new adapter would otherwise start at the top.
     */
    private var currentListSelection = 0
    private var themeTextColor = -1
    private var selectedChoicesHeader: ZCCustomTextView? = null
    private var cancelSheetTextView: ZCCustomTextView? = null

    private var activityFontScale: Float = 0.toFloat()
    /**
     * Set when the lookup add icon closes the sheet. onDismiss still saves the selection but then
     * does not call back the parent fragment.
     */
    private var dialogCancelled: Boolean = false
    /**
     * Field in the subform row whose name equals the lookup's first filter field. State 994
     * re-runs that field's formula input before it reads the choices.
     */
    private var lookupFilterField: ZCField?=null
    private var fragment: ZCFragment? = null
    private var formLayoutType=0
    /**
     * Subform row, taken one before the record value's entry position, that the state-994 path
     * searches for lookupFilterField.
     */
    private var subFormRecord: ZCRecord?= null
    private var softKeyboardHandledLinearLayout:SoftKeyboardHandledLinearLayout?= null
    /**
     * Spacer whose height is set to the keyboard height while the search box has focus, so the
     * list is pushed above the keyboard.
     */
    private var extraView: View?=null
    private var selectAllCheckBox:CheckBox?=null
    private var selectAllChoicesTextView:ZCCustomTextView?=null
    var selectAllChoicesFrameLayout:FrameLayout?=null
        private set
    private var selectAllLayout:LinearLayout?=null
    private lateinit var zcApplication: ZCApplication
    private lateinit var connection: ZCConnection
    private lateinit var zcConnectionForm: ZCConnectionForm
    /**
     * Picks the work doInBackground does and the handling onPostExecute applies. Each path sets it
     * before starting lookUpTask. States 993 and 994 switch it to 997 at the end of their work,
     * and 996 switches it to 998, so onPostExecute applies the 997 or 998 handling in those cases.
     */
    private var state = 0

    companion object{
        /**
         * Held in the companion object, so every instance shares it. The delayed dismiss posted in
         * onCreateView and onDestroyView both close it.
         */
        private var toolTipPopUpWindow: PopupWindow? = null
    }

    /**
     * The record value may be null. In that case field and fieldType stay null and onCreateView
     * returns without a view.
     */
    constructor(fragment: ZCFragment?, recordValue: ZCRecordValue?, formLayoutType:Int, ) : this() {
        this.fragment = fragment
        this.recordValue = recordValue
        if(recordValue!=null) {
            field = recordValue.field
            fieldType = recordValue.field.type
        }
        this.formLayoutType=formLayoutType
    }

    /**
     * Also stores the application, connection and connection form. State 993 passes these to
     * ZOHOCreator.optionsForConnection when the parent is a ConnectionFormFragment.
     */
    constructor(fragment: ZCFragment?, recordValue: ZCRecordValue?, formLayoutType: Int, zcApplication: ZCApplication, connection: ZCConnection, zcConnectionForm: ZCConnectionForm) : this() {
        this.fragment = fragment
        this.recordValue = recordValue
        if(recordValue!=null) {
            field = recordValue.field
            fieldType = recordValue.field.type
        }
        this.formLayoutType = formLayoutType
        this.zcApplication = zcApplication
        this.connection = connection
        this.zcConnectionForm = zcConnectionForm
    }

    /**
     * setStyle takes effect only when called before the dialog is created, which happens later in
     * onCreateDialog, so it runs here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    /**
     * Finds every view first, so the fields are set even when the method returns early for a null
     * record value. It then chooses a load path for the field. One kind of path starts lookUpTask
     * with a state and shows the loader. The other builds the adapter from the record value's
     * stored lists and attaches the load-more footer only if more choices remain.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.bottom_sheet_layout, container, false)
        mActivity = activity
        activityFontScale = Settings.System.getFloat(mActivity!!.contentResolver, Settings.System.FONT_SCALE, 1f)
        scale = mActivity!!.resources.displayMetrics.density
        // Points the progress and reload ids at this layout's own views. getProgressBarId and
        // getReloadPageId return these ids, and the loader calls below run only when the id is not
        // -1.
        progressBarId=R.id.relativelayout_progressbar
        reloadPageId=R.id.networkerrorlayout
        contentLayout = fragmentView.findViewById<View>(R.id.content_layout) as RelativeLayout
        searchEditText = fragmentView.findViewById<View>(R.id.search_edit_Text) as ZCCustomEditText
        searchLayout = fragmentView.findViewById<View>(R.id.search_layout) as LinearLayout
        cancelSearchIcon = fragmentView.findViewById<View>(R.id.cancel_icon) as ZCCustomTextView
        lookupAddIcon = fragmentView.findViewById<View>(R.id.lookup_add_icon) as ZCCustomTextView
        noChoiceAvailableLayout = fragmentView.findViewById<View>(R.id.no_choice_available_layout) as LinearLayout
        bottomSheetListView = fragmentView.findViewById<View>(R.id.bottom_sheet_list_view) as BottomSheetChoiceListView
        cancelSheetTextView = fragmentView.findViewById<View>(R.id.cancel_text_view) as ZCCustomTextView
        titleTextView = fragmentView.findViewById<View>(R.id.titleTextView) as ZCCustomTextView
        softKeyboardHandledLinearLayout = fragmentView.findViewById<View>(R.id.layoutForListViewLookUpSingleSelect) as SoftKeyboardHandledLinearLayout
        selected_choices_count_layout =fragmentView.findViewById<View>(R.id.selected_choices_count_layout) as FrameLayout
        selected_choices_count_text_view =fragmentView.findViewById<View>(R.id.selected_choices_count_text_view) as ZCCustomTextView
        selectedChoicesHeader = fragmentView.findViewById<View>(R.id.selected_choices_header) as ZCCustomTextView
        progressBarLayout = fragmentView.findViewById<View>(R.id.relativelayout_progressbar) as RelativeLayout
        // Inflated without a parent. It is added to the list only while the record value reports
        // that more choices can be loaded.
        footer = layoutInflater.inflate(R.layout.footer, null) as RelativeLayout
        extraView = fragmentView.findViewById<View>(R.id.keyboardView) as View
        // Without a record value there is nothing to list, so no view is returned and the rest of
        // the setup is skipped.
        if (recordValue == null) {
            return null
        }
        themeColor = ZCBaseUtil.getThemeColor(mActivity)
        themeTextColor =  ZCBaseUtilKt.getThemeTextColor(mActivity!!)
        if(field!=null) {
            // The add icon shows only for lookups that allow new entries. Under the dark theme it
            // takes a fixed colour resource instead of the theme colour.
            if (field!!.isLookup() && field!!.isNewEntriesAllowed()) {
                lookupAddIcon!!.visibility = View.VISIBLE
                if (ZCTheme.isDarkThemeApplied()) {
                    lookupAddIcon!!.setTextColor(mActivity!!.resources.getColor(R.color.lookup_add_icon_color))
                } else {
                    lookupAddIcon!!.setTextColor(themeColor)
                }
            }
        }
        if (field!=null) {
            titleTextView!!.text = field!!.displayName
        }
        val recordValue = recordValue!!
        // A lookup that has a search value available reopens with empty search text and with its
        // post-cancel choices reset to the choices obtained in the form meta.
        if (recordValue.isSearchValueAvailable()!!) {
            if (recordValue.field.isLookup()!!) {
                recordValue.searchString = ""
                recordValue.choiceAfterCancelSearch = recordValue.choiceObtainedInMeta
            }
        }
        zcChoices = recordValue.choices
        selChoiceList = recordValue.choiceValues
        // First adapter, built from the record value's lists. Most of the paths below replace it
        // with a new one.
        multiChoiceAdapter = MultiChoiceAdapter.getInstance(this, mActivity, zcChoices, selChoiceList, fieldType, false,formLayoutType)
        // Search is hidden for non-lookup fields with ten or fewer choices, and lookups always
        // show it. Example: a plain field with 8 choices hides the box, and a lookup with 8
        // choices keeps it. This line needs field to be non-null.
        if (zcChoices.size <= 10 && !field!!.isLookup()) {
            searchLayout!!.visibility = View.GONE
        } else {
            searchLayout!!.visibility = View.VISIBLE
        }
        if (zcChoices.size <= 10) {
            canShowSelectedCount = false
        }
        // The select-all bar comes from a view stub that is inflated only here. The list gets
        // bottom padding equal to the bar's measured height so the bar does not cover the last
        // rows.
        if (!field!!.isLookup() && field!!.type != ZCFieldType.USERS_MULTISELECT && zcChoices.isNotEmpty()) {
            isSelectAllEnabled = true
            val selectAllChoicesViewStub:ViewStub = fragmentView.findViewById(R.id.select_all_choices_view_stub)
            selectAllChoicesViewStub.inflate()
            selectAllChoicesFrameLayout = fragmentView.findViewById<View>(R.id.select_all_choices_frameLayout) as FrameLayout
            selectAllLayout = fragmentView.findViewById<View>(R.id.select_all_layout) as LinearLayout
            selectAllCheckBox = fragmentView.findViewById<View>(R.id.select_all_checkBox) as CheckBox
            selectAllChoicesTextView = fragmentView.findViewById<View>(R.id.select_all_choices_text_view) as ZCCustomTextView
            choiceCount = fragmentView.findViewById<View>(R.id.choice_count) as ZCCustomTextView
            choiceCount!!.setTextColor(resources.getColor(R.color.choice_field_choices_count_text_color))
            selectAllChoicesFrameLayout!!.measure(0,0)
            bottomSheetListView!!.setPadding(0,0,0,selectAllChoicesFrameLayout!!.measuredHeight)
        }

        // Runs after the select-all views are inflated, because setListeners wires them only when
        // isSelectAllEnabled is already true.
        setListeners()
        ZCBaseUtil.setLoaderType(998)
        // This local field is the record value's field and shadows the property. The branches
        // below test it.
        val field= this.field!!
        // Connection form: when there are no choices yet or a filtered fetch is needed, state 993
        // loads them. Otherwise the stored choices are shown with no load-more footer and no
        // scroll listener.
        if (fragment is ConnectionFormFragment) {
            if (zcChoices.size == 0 || recordValue.isNeedToFetchFilteredChoices()) {
                lookUpTask = ZCAsyncTask(this)
                // Fetch the choices of the connection field
                state = 993
                if(progressBarId!=-1) {
                    ZCBaseUtil.setLoaderType(998)
                    ZCBaseUtil.showProgressBar(mActivity, fragmentView.findViewById<View>(progressBarId) as RelativeLayout)
                }
                ZCBaseUtil.setShowLoading(false)
                lookUpTask!!.execute()
            } else {
                zcChoices = recordValue.choices
                selChoiceList = recordValue.choiceValues
                selectedChoices.addAll(selChoiceList!!)
                multiChoiceAdapter = MultiChoiceAdapter.getInstance(this, mActivity, zcChoices, selChoiceList, fieldType, false,formLayoutType)
                bottomSheetListView!!.adapter = multiChoiceAdapter
                bottomSheetListView!!.removeFooterView(footer)
                bottomSheetListView!!.setOnScrollListener(null)
            }
        } else if (this.field!!.isLookup()) {
            if (field.isSubformField()) {
                val baseSubFormField = field.baseForm!!.getBaseSubFormField()
                if (baseSubFormField != null) {
                    if (recordValue.isNeedToFetchFilteredChoices()) {
                        subFormRecord = baseSubFormField.getSubFormEntry(recordValue.subFormRecordEntryPosition - 1)
                    }
                    baseSubFormField.setSubFormEntryPosition(recordValue.subFormRecordEntryPosition)
                }
            }
            // On the v2 API, a lookup that needs filtered choices has its old choices cleared, and
            // state 997 loads them again behind the loader.
            if(field.isLookup() && recordValue.isNeedToFetchFilteredChoices() && ZOHOCreator.isV2API()){
                recordValue.clearChoices()
                lookUpTask = ZCAsyncTask(this)
                state = 997
                if(progressBarId!=-1) {
                    ZCBaseUtil.setLoaderType(998)
                    ZCBaseUtil.showProgressBar(mActivity, fragmentView.findViewById<View>(progressBarId) as RelativeLayout)
                }
                ZCBaseUtil.setShowLoading(false)
                lookUpTask!!.execute()
            } else if (!ZCBaseUtil.isNetworkAvailable(context) && field.isLookup() || !recordValue.isLastReachedForChoices && !recordValue.isInitialChoiceFetchDone && field.isLookup()&&ZOHOCreator.isV2API()) {
                lookUpTask = ZCAsyncTask(this)
                state = 997
                if(progressBarId!=-1) {
                    ZCBaseUtil.setLoaderType(998)
                    ZCBaseUtil.showProgressBar(mActivity, fragmentView.findViewById<View>(progressBarId) as RelativeLayout)
                }
                ZCBaseUtil.setShowLoading(false)
                lookUpTask!!.execute()
            } else if (recordValue.isNeedToFetchFilteredChoices() && field.isLookup() && subFormRecord != null && field.getLookupFilterFields().size>0) {
                val dependingField=field.getLookupFilterFields()[0] as String
                for(zcRecordValue in subFormRecord!!.getValues()){
                    if(zcRecordValue.field.getFieldName()==dependingField){
                        lookupFilterField=zcRecordValue.field
                        break
                    }
                }
                lookUpTask = ZCAsyncTask(this)
                // Re-evaluate the subform filter field before loading the choices
                state = 994
                ZCBaseUtil.setShowLoading(false)
                lookUpTask!!.execute()
            } else {
                zcChoices = recordValue.choices
                selChoiceList = recordValue.choiceValues
                multiChoiceAdapter = MultiChoiceAdapter.getInstance(this, mActivity, zcChoices, selChoiceList, fieldType, false,formLayoutType)
                selectedChoices.addAll(selChoiceList!!)
                bottomSheetListView!!.adapter = multiChoiceAdapter
                if (zcChoices.size > 0) {
                    noChoiceAvailableLayout!!.visibility = View.GONE
                } else {
                    noChoiceAvailableLayout!!.visibility = View.VISIBLE
                }
                // A lookup with a filter applied drops its saved search text, so the box opens
                // empty.
                if (recordValue.field != null && recordValue.field.hasFilterApplied()) {
                    recordValue.searchString = ""
                }
                if (recordValue.searchString.length > 0) {
                    searchEditText!!.setText(recordValue.searchString)
                }
                // The footer and the scroll listener are added or removed together. onScroll,
                // which starts load-more, therefore only fires while more choices can be loaded.
                if (!recordValue.isLoadMoreRequiredForChoices) {
                    bottomSheetListView!!.removeFooterView(footer)
                    bottomSheetListView!!.setOnScrollListener(null)
                } else {
                    if (bottomSheetListView!!.footerViewsCount == 0) {
                        bottomSheetListView!!.addFooterView(footer)
                        bottomSheetListView!!.setOnScrollListener(this)
                    }
                }
            }
        } else if (field.type == ZCFieldType.USERS_MULTISELECT && ZOHOCreator.isV2API()) {
            lookUpTask = ZCAsyncTask(this)
            state = 997
            if(progressBarId!=-1) {
                ZCBaseUtil.setLoaderType(998)
                ZCBaseUtil.showProgressBar(mActivity, fragmentView.findViewById<View>(progressBarId) as RelativeLayout)
            }
            ZCBaseUtil.setShowLoading(false)
            lookUpTask!!.execute()
        } else {
            zcChoices = recordValue.choices
            selChoiceList = recordValue.choiceValues
            selectedChoices.addAll(selChoiceList!!)
            multiChoiceAdapter = MultiChoiceAdapter.getInstance(this, mActivity, zcChoices, selChoiceList, fieldType, false,formLayoutType)
            bottomSheetListView!!.adapter = multiChoiceAdapter
            if (zcChoices.size > 0) {
                noChoiceAvailableLayout!!.visibility = View.GONE
            } else {
                noChoiceAvailableLayout!!.visibility = View.VISIBLE
            }
            footer = layoutInflater.inflate(R.layout.footer, null) as RelativeLayout
            if (this.field!!.type == ZCFieldType.USERS_MULTISELECT) {
                if (!recordValue.isLoadMoreRequiredForChoices) {
                    bottomSheetListView!!.removeFooterView(footer)
                    bottomSheetListView!!.setOnScrollListener(null)
                } else {
                    if (bottomSheetListView!!.footerViewsCount == 0) {
                        bottomSheetListView!!.addFooterView(footer)
                        bottomSheetListView!!.setOnScrollListener(this)
                    }
                }
            }
        }
        // Sets the count text and the chip or arrow colours from the selection held at this point.
        changeChoiceCountValue()
        changeChoiceCountLayoutColor()
        if(this.field!=null) {
            // Description shown as a tooltip
            if (this.field!!.descriptiontype == 1) {
                // The tooltip opens 200 ms after the view is created, and a second post closes the
                // shared popup after 3 s if it still exists.
                Handler().postDelayed({ showToolTip(titleTextView) }, 200)
                Handler().postDelayed({
                    if (toolTipPopUpWindow != null) {
                        toolTipPopUpWindow!!.dismiss()
                    }
                }, 3000)
            }
        }
        // Marks the first fetch as done, so a later opening skips the initial lookup load that
        // depends on it. While a task started above is still loading, onPostExecute marks it
        // once the load completes.
        if (lookUpTask == null || lookUpTask!!.status == AsyncTask.Status.FINISHED) {
            recordValue.setInitialChoiceFetchDone(true)
        }
        return fragmentView
    }

    /**
     * Wires the search box, keyboard handling, row clicks and the count controls. onCreateView
     * calls it once, after the optional select-all views have been inflated.
     */
    private fun setListeners(){
        searchEditText!!.setOnFocusChangeListener(View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // Focusing the search box expands the sheet fully after 100 ms. behavior is null
                // until the dialog has been shown, so the safe call skips the change before that.
                Handler().postDelayed({ behavior?.state = BottomSheetBehavior.STATE_EXPANDED }, 100)
            }
        })
        searchEditText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Each change either uses up a one-shot flag set by code that changed the text itself,
            // or starts a search. Before a new search, any load still running is cancelled,
            // including a search task still waiting for its delayed start.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (isTextChangedFromCancelSearch) {
                    isTextChangedFromCancelSearch = false
                    if (progressBarId != -1) {
                        ZCBaseUtil.dismissProgressBar(fragmentView.findViewById<View>(progressBarId) as RelativeLayout)
                    }
                } else if (textChangedForSelectedChoices) {
                    textChangedForSelectedChoices = false
                } else {
                    // Text equal to the record value's non-empty saved search does not search
                    // again. This is the case when onCreateView puts the saved search back into
                    // the box.
                    if (recordValue!!.searchString.length != 0 && recordValue!!.searchString == s.toString()) {
                        selectedChoicesWithSearch.clear()
                        return
                    }
                    if (lookUpTask != null) {
                        if (lookUpTask!!.status != AsyncTask.Status.FINISHED) {
                            lookUpTask!!.cancel(true)
                        }
                    }
                    performSearchChoiceAction()
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // The search key hides the keyboard and clears focus. The listener always returns true, so
        // every editor action counts as handled.
        searchEditText!!.setOnEditorActionListener({ v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                isSearchInListViewFocused = false
                val inputMethodManager = mActivity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(searchEditText!!.windowToken, 0)
                searchEditText!!.clearFocus()
            }
            true
        })
        lookupAddIcon!!.setOnClickListener { v -> onLookupAddIconClick(v) }
        cancelSheetTextView!!.setOnClickListener { v ->
            dismiss()
        }
        // When the keyboard shows while the search box has focus, the spacer grows to the
        // keyboard's height. When it hides, focus moves to the list, the search box loses focus
        // and the spacer is removed.
        softKeyboardHandledLinearLayout!!.setOnSoftKeyboardVisibilityChangeListener(object :  SoftKeyboardHandledLinearLayout.SoftKeyboardVisibilityChangeListener{
            override fun onSoftKeyboardShow() {
                if(searchEditText!!.hasFocus()) {
                    showExtraView(true)
                }
            }
            override fun onSoftKeyboardHide() {
                bottomSheetListView!!.requestFocus()
                isSearchInListViewFocused = false
                if (searchEditText!!.hasFocus()) {
                    searchEditText!!.clearFocus()
                }
                showExtraView(false)
            }
        })

        bottomSheetListView!!.setOnItemClickListener { parent, view, position, id ->
            onChoiceItemClick(position)
        }
        // The same action serves the floating count chip and, with select-all on, the "x of y"
        // count text.
        val openSelectedChoicesAction = View.OnClickListener { view -> onSelectedCountClick(view) }
        selected_choices_count_text_view!!.setOnClickListener(openSelectedChoicesAction)
        if(isSelectAllEnabled){
            val selectAllAction = View.OnClickListener { view -> onSelectAllClick(view)}
            selectAllLayout!!.setOnClickListener(selectAllAction)
            choiceCount!!.setOnClickListener(openSelectedChoicesAction)
        }
    }

    /**
     * Marks the parent form to warn on exit and opens FormActivity for a new entry, with the
     * parent fragment receiving the result. It then cancels the sheet with dialogCancelled set.
     */
    private fun onLookupAddIconClick(view: View?) {
        if (fragment != null) {
            if(fragment is FormFragment){
                (fragment as FormFragment?)!!.setExitFormWithAlert(true)
            }else if(fragment is ConnectionFormFragment){
                (fragment as ConnectionFormFragment?)!!.setExitFormWithAlert(true)
            }
            val intent = Intent(context, FormActivity::class.java)
            intent.putExtra("FORM_ENTRY_TYPE", 5)
            fragment!!.startActivityForResult(intent, 8)
        }
        if (bottomSheetDialog != null) {
            dialogCancelled = true
            bottomSheetDialog.cancel()
        }
    }

    /**
     * Toggles the row in the adapter, then reads the selection back from searchedSelectedChoices.
     * In the selected-only view, removing the last selection clicks the count chip, which switches
     * back to the full list. Otherwise the view is rebuilt from a copy of the remaining
     * selections, narrowed to the search matches while a search is active.
     */
    private fun onChoiceItemClick(position: Int) {
        if (fragment != null) {
            if(fragment is FormFragment){
                (fragment as FormFragment?)!!.setExitFormWithAlert(true)
            }else if(fragment is ConnectionFormFragment){
                (fragment as ConnectionFormFragment?)!!.setExitFormWithAlert(true)
            }
        }
        multiChoiceAdapter!!.toggleChecked(position)
        selChoiceList = searchedSelectedChoices
        if (isShowingSelectedChoices) {
            if (selChoiceList == null || selChoiceList!!.isEmpty()) {
                selectedChoicesWithSearch.clear()
                selected_choices_count_text_view!!.callOnClick()
            } else {
                if (selectedChoicesWithSearch.isNotEmpty()) {
                    // Copies are passed, so the rows on screen stay as they are until the next
                    // rebuild, even when the working lists change in between.
                    multiChoiceAdapter!!.setZCChoicesAndSelChoice(
                            selectedChoicesWithSearchInNewRef,
                            selChoiceList
                    )
                } else {
                    multiChoiceAdapter!!.setZCChoicesAndSelChoice(
                            selectedChoicesInNewRef,
                            selChoiceList
                    )
                }
                multiChoiceAdapter!!.notifyDataSetChanged()
                changeChoiceCountValue()
                return
            }
        }
        changeChoiceCountValue()
    }

    /**
     * Switches between the full list and the selected-only view. Leaving it restores the saved
     * search text and builds a new adapter over zcChoices, with the footer as the record value
     * requires. Entering it saves and clears the search text and shows a copy of the selections
     * with no footer.
     */
    private fun onSelectedCountClick(view: View) {
        if (isShowingSelectedChoices) {
            isShowingSelectedChoices = false
            textChangedForSelectedChoices = true
            selectedChoicesHeader!!.visibility = View.GONE
            // textChangedForSelectedChoices is already set, so the text watcher does not search
            // for this change.
            searchEditText!!.setText(previousSearchString)
            multiChoiceAdapter = MultiChoiceAdapter.getInstance(
                this,
                mActivity,
                zcChoices,
                selChoiceList,
                fieldType,
                false,formLayoutType
            )
            bottomSheetListView!!.adapter = multiChoiceAdapter
            if (!recordValue!!.isLoadMoreRequiredForChoices) {
                bottomSheetListView!!.removeFooterView(footer)
                bottomSheetListView!!.setOnScrollListener(null)
            } else {
                if (bottomSheetListView!!.footerViewsCount == 0) {
                    bottomSheetListView!!.addFooterView(footer)
                    bottomSheetListView!!.setOnScrollListener(this)
                }
            }
            if (zcChoices.size > 0) {
                noChoiceAvailableLayout!!.visibility = View.GONE
            } else {
                noChoiceAvailableLayout!!.visibility = View.VISIBLE
            }
        } else {
            // Nothing to switch to: there is no selection, or select-all is on and every choice is
            // selected. Example: with 5 of 5 selected, the full list stays and only the colours
            // are refreshed.
            if (selChoiceList == null || selChoiceList!!.isEmpty() || isSelectAllEnabled && selChoiceList!!.size >= zcChoices.size) {
                changeChoiceCountLayoutColor()
                return
            }
            isShowingSelectedChoices = true
            selectedChoicesHeader!!.visibility = View.VISIBLE
            previousSearchString = searchEditText!!.text.toString()
            textChangedForSelectedChoices = true
            searchEditText!!.setText("")
            selectedChoicesWithSearch.clear()
            val selectedChoicesInNewRef = selectedChoicesInNewRef
            multiChoiceAdapter = MultiChoiceAdapter.getInstance(this, mActivity,
                selectedChoicesInNewRef,
                selChoiceList,
                fieldType,
                false,formLayoutType)
            bottomSheetListView!!.adapter = multiChoiceAdapter
            bottomSheetListView!!.removeFooterView(footer)
            bottomSheetListView!!.setOnScrollListener(null)
            if (selectedChoicesInNewRef.isNotEmpty()) {
                noChoiceAvailableLayout!!.visibility = View.GONE
            } else {
                noChoiceAvailableLayout!!.visibility = View.VISIBLE
            }
        }
        changeChoiceCountLayoutColor()
    }

    /**
     * Flips the checkbox and selects or clears every choice now displayed, which may be a search
     * subset. In the selected-only view, clearing them all clicks the count to return to the full
     * list. Otherwise the view is rebuilt from a copy of selectedChoices.
     */
    private fun onSelectAllClick(view: View?) {
        if (selectAllCheckBox!!.isChecked) {
            selectAllCheckBox!!.isChecked = false
            multiChoiceAdapter!!.deSelectAllChoices(displayingChoiceList)
        } else {
            selectAllCheckBox!!.isChecked = true
            multiChoiceAdapter!!.selectAllChoices(displayingChoiceList)
        }
        selChoiceList = searchedSelectedChoices
        if (isShowingSelectedChoices) {
            if (selChoiceList == null || selChoiceList!!.isEmpty()) {
                selectedChoicesWithSearch.clear()
                choiceCount!!.callOnClick()
            } else {
                multiChoiceAdapter!!.setZCChoicesAndSelChoice(
                    selectedChoicesInNewRef, selChoiceList
                )
                multiChoiceAdapter!!.notifyDataSetChanged()
                changeChoiceCountValue()
                return
            }
        }
        changeChoiceCountValue()
    }

    /**
     * Rows the current adapter shows. These are the search matches or the selected-only copy
     * rather than zcChoices whenever those views are active. The adapter must exist before this is
     * read.
     */
    val displayingChoiceList: MutableList<ZCChoice>?
        get() = multiChoiceAdapter!!.zcChoices

    /**
     * Keeps the dialog so the add-icon path can cancel it. The sizing waits for the show listener,
     * because the sheet's container view is only found once the dialog is shown.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        bottomSheetDialog = super.onCreateDialog(savedInstanceState)
        bottomSheetDialog.setOnShowListener(DialogInterface.OnShowListener { di -> onBottomSheetShow(di) })
        return bottomSheetDialog
    }

    /**
     * Sets the collapsed peek height and gives the empty and loader layouts a height that fits
     * inside it. It also raises the bottom bars by the part of the sheet that lies below the
     * screen edge while collapsed. The callback undoes these changes as the sheet is dragged open.
     */
    private fun onBottomSheetShow(di:DialogInterface) {
        bottomSheet = (di as BottomSheetDialog).findViewById(R.id.design_bottom_sheet)
        if(bottomSheet!=null) {
            behavior = BottomSheetBehavior.from(bottomSheet!!)
            (behavior as BottomSheetBehavior<*>).peekHeight = (offset * scale).toInt()
            val decorViewHeight = fragmentView.measuredHeight

            val contentLayoutHeight = contentLayout!!.measuredHeight
            // Example: offset 500 at density 2 gives a 1000 px peek. With a 1600 px view whose
            // content layout is 1400 px, the other 200 px is subtracted, which leaves 800 px for
            // the empty and loader layouts. A negative result is possible when the other views are
            // taller than the peek.
            var peekHeight = (offset * scale).toInt() - (decorViewHeight - contentLayoutHeight)
            // Part of the view below the screen edge while collapsed. With the numbers above, 1600
            // - 1000 = 600 px; none when the view is shorter than the peek height.
            val disableDraggingHeigth = (decorViewHeight - (offset * scale).toInt()).coerceAtLeast(0)
            noChoiceAvailableLayout!!.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                peekHeight
            )
            progressBarLayout!!.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                peekHeight
            )
            // Both bars are raised by that hidden height so they sit at the visible bottom of the
            // collapsed sheet. The select-all bar exists only when it was inflated.
            selected_choices_count_layout!!.translationY = -disableDraggingHeigth.toFloat()
            selectAllChoicesFrameLayout?.translationY = -disableDraggingHeigth.toFloat()
            (behavior as BottomSheetBehavior<*>).setBottomSheetCallback(object :
                BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // The callback branches on the behaviour's state rather than on the offset.
                    // While the sheet is half expanded or settling the view's shift is reset, and
                    // once it is fully expanded both bars hide along with the keyboard.
                    when (behavior!!.state) {
                        BottomSheetBehavior.STATE_HIDDEN -> {
                        }
                        BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                            fragmentView.translationY = 0F
                            if (isShowingSelectedChoices) {
                                selected_choices_count_layout!!.visibility = View.GONE
                            } else if(!isSelectAllEnabled){
                                selected_choices_count_layout!!.visibility = View.VISIBLE
                            }
                            selectAllChoicesFrameLayout?.visibility = View.GONE
                        }
                        BottomSheetBehavior.STATE_EXPANDED -> {
                            selected_choices_count_layout!!.visibility = View.GONE
                            selectAllChoicesFrameLayout?.visibility = View.GONE
                            softKeyboardHandledLinearLayout!!.hideKeyBoard()
                        }
                        BottomSheetBehavior.STATE_DRAGGING -> {
                            bottomSheet.pivotY = 0F
                            // Compared as a primitive double, -0.0 also equals 0.0. At that offset
                            // the sheet and the count chip are pinned at the negative hidden
                            // height.
                            slideOffset.takeIf { it.toDouble() == -0.0 }?.apply {
                                (-disableDraggingHeigth).toFloat().let {
                                    bottomSheet.translationY = it
                                    selected_choices_count_layout!!.translationY = it
                                }
                            }
                            (fragmentView.translationY + (disableDraggingHeigth * slideOffset)).let {
                                // New view shift: the current translation plus the hidden height
                                // scaled by slideOffset. Example: with a 600 px hidden height, a
                                // translation of 0 and an offset of -0.5, the result is -300, so
                                // the view moves up 300 px. A positive result goes to the else
                                // branch.
                                if (it <= 0) {
                                    // At an offset of about zero, the sheet and the chip come back
                                    // from their shifted position.
                                    if (slideOffset <= 0.000001) {
                                        bottomSheet.translationY = 0F
                                        selected_choices_count_layout!!.translationY = 0F
                                    }
                                    fragmentView.translationY = it
                                } else {
                                    (-disableDraggingHeigth.toFloat()).let {
                                        // Reached only when slideOffset lies within 1 of the
                                        // hidden height. The view's shift is then cleared and the
                                        // bars are reset for the expanded sheet.
                                        if (it - 1 <= 0 - slideOffset && it + 1 >= 0 - slideOffset) {
                                            // Runs once. peekHeight is set to 0 after the empty
                                            // and loader layouts shrink to zero height, so later
                                            // drags skip this step.
                                            if (peekHeight > 0) {
                                                val params = RelativeLayout.LayoutParams(
                                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                                    0
                                                )
                                                noChoiceAvailableLayout!!.layoutParams = params
                                                progressBarLayout!!.layoutParams = params
                                                contentLayout!!.measure(0,0)
                                                peekHeight = 0;
                                            }
                                            fragmentView.translationY = 0F
                                            if (isShowingSelectedChoices) {
                                                selected_choices_count_layout!!.visibility =
                                                    View.GONE
                                            } else if(!isSelectAllEnabled){
                                                selected_choices_count_layout!!.visibility = View.VISIBLE
                                            }
                                            selectAllChoicesFrameLayout?.visibility = View.GONE

                                        }
                                    }
                                }
                            }
                        }
                        BottomSheetBehavior.STATE_SETTLING -> {
                            fragmentView.translationY = 0F
                        }
                        BottomSheetBehavior.STATE_COLLAPSED -> {}
                    }
                }

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_DRAGGING -> {
                        }
                        BottomSheetBehavior.STATE_COLLAPSED -> {
                            // Collapsing ends the selected-only flag. This callback handles no
                            // other state change.
                            isShowingSelectedChoices = false
                        }
                        BottomSheetBehavior.STATE_HALF_EXPANDED -> {}
                        BottomSheetBehavior.STATE_EXPANDED -> {}
                        BottomSheetBehavior.STATE_SETTLING -> {}
                        BottomSheetBehavior.STATE_HIDDEN -> {}
                    }
                }
            })
        }else{
            // No sheet container was found, so the sizing and the drag callback are skipped, and
            // an analytics event records the missing view.
            var attributes = HashMap<String,String>(2)
            attributes.put("Error Message", "Multi Select design_bottom_sheet is null")
            attributes.put("Module", "Form")
            ZOHOCreator.addJAnalyticsEvent(12006, attributes)
        }
    }

    /**
     * Stores the adapter's selection in the record value: lookups go through setChoiceValues, and
     * other fields are assigned directly. It then stops an unfinished load and resets the users
     * multi-select search. Last, unless the add icon cancelled the sheet, it hands the record
     * value back to the parent form fragment.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if(field!=null && field!!.isLookup()) {
            saveChoiceValue()
        }else if(multiChoiceAdapter!=null && recordValue!=null){
            recordValue!!.choiceValues=multiChoiceAdapter!!.selectedItems
        }
        if (lookUpTask != null) {
            if (lookUpTask!!.status != AsyncTask.Status.FINISHED) {
                (lookUpTask as ZCAsyncTask<*>).cancel(true)
            }
        }
        // Users multi-select reopens with no search text, and its post-cancel choices are reset to
        // those from the form meta.
        if(recordValue?.field?.type==ZCFieldType.USERS_MULTISELECT) {
            recordValue!!.searchString = ""
            recordValue!!.choiceAfterCancelSearchIntegField = recordValue!!.choiceObtainedInMeta
        }
        if(!dialogCancelled){
            if (fragment is FormFragment) {
                (fragment as FormFragment?)!!.multiSelectChoiceValuesCallBack(recordValue)
            }
            else if (fragment is ConnectionFormFragment) {
                (fragment as ConnectionFormFragment?)!!.multiSelectChoiceValuesCallBack()
            }
        }
    }

    /**
     * Does the work for the current state and leaves zcChoices, selChoiceList and selectedChoices
     * ready for onPostExecute. Every branch reads and updates the shared record value. onScroll
     * starts a new task only after the last one has finished, and a keystroke cancels an
     * unfinished task before searching.
     */
    override suspend fun doInBackground(requestCode: Int, helper: ZCAsyncTaskHelper) {
        if (state == 997) {
            // With no choices held, the started flag is cleared so the load below runs again.
            if (recordValue!!.choices.size == 0) {
                recordValue!!.isLookupLoadingStarted = false
            }
            // Skip reloading when a load has already started and the network is available
            if (!(recordValue!!.isLookupLoadingStarted&&ZCBaseUtil.isNetworkAvailable(context))){
                recordValue!!.loadChoices(false, ZCBaseUtil.isNetworkAvailable(context))
                recordValue!!.isLookupLoadingStarted = true
            }
            // Only a non-empty stored selection replaces selChoiceList. Its choices are then
            // appended to selectedChoices.
            if (recordValue!!.choiceValues.size > 0) {
                selChoiceList = recordValue!!.choiceValues
            }
            if (selChoiceList != null) {
                selectedChoices.addAll(selChoiceList!!)
            }
            zcChoices = recordValue!!.choices
            // Clearing the flag stops the next opening from fetching filtered choices again.
            recordValue!!.setNeedToFetchFilteredChoices(false)
        } else if (state == 999) {
            recordValue!!.loadMoreChoices(false, ZCBaseUtil.isNetworkAvailable(context))
            zcChoices = recordValue!!.choices
        } else if (state == 994) {
            val baseForm = lookupFilterField!!.baseForm
            val baseSubFormField = lookupFilterField!!.baseForm!!.getBaseSubFormField()
            baseSubFormField!!.setSubFormEntryPosition(recordValue!!.subFormRecordEntryPosition)
            baseForm!!.onUserInputForSubFormFieldForFormula(lookupFilterField!!, false, false, false)
            if (recordValue!!.choiceValues.size > 0) {
                selChoiceList = recordValue!!.choiceValues
            }
            if (selChoiceList != null) {
                selectedChoices.addAll(selChoiceList!!)
            }
            zcChoices = recordValue!!.choices
            recordValue!!.setNeedToFetchFilteredChoices(false)

            state = 997
        } else if (state == 998) {
            var choices: List<ZCChoice> = ArrayList()
            if (recordValue!!.searchString.length == 0 && ZCOfflineUtil.isLookupTableAvailable(
                    recordValue!!.field.baseForm!!,
                    recordValue!!.field
                )
            ) {
                if (ZCBaseUtil.isNetworkAvailable(context)) {
                    recordValue!!.clearChoicesForSearch()
                    choices = recordValue!!.choiceObtainedInMeta
                } else {
                    choices = recordValue!!.loadChoices(true, false)
                }
            } else {
                choices = recordValue!!.loadChoices(true, ZCBaseUtil.isNetworkAvailable(context))
            }
            // Results of a task cancelled by a newer keystroke are not applied, and zcChoices
            // keeps its previous list.
            if (!helper.isCancelled) {
                recordValue!!.actionsToDoneAfterLoadChoices(choices)
                zcChoices = recordValue!!.choices
            }
        } else if (state == 996) {
            // Search within the already loaded choices, ignoring diacritics
            val choices = recordValue!!.choicesWithSameReference
            // The current list object is emptied before the matches replace it. Example: the
            // search "cafe" matches "Café", because both sides are stripped and lowercased to
            // "cafe".
            zcChoices.clear()
            val wantedChoices: MutableList<ZCChoice> = ArrayList()
            val searchStringCharArray =
                stripDiacriticasForNormalizedString(searchString).lowercase(Locale.getDefault())
            for (choice in choices) {
                val valueCharArray = stripDiacriticasForNormalizedString(
                    choice.value
                ).lowercase(Locale.getDefault())
                if (valueCharArray.contains(searchStringCharArray)) {
                    wantedChoices.add(choice)
                }
            }
            zcChoices = wantedChoices
            state = 998
        } else if (state == 993) {
            val choices = ZOHOCreator.optionsForConnection(zcApplication, connection, recordValue!!.field, zcConnectionForm)
            recordValue!!.addChoices(choices)
            recordValue!!.isLastReachedForChoices = true
            if (recordValue!!.choiceValues.size > 0) {
                selChoiceList = recordValue!!.choiceValues
            }
            if (selChoiceList != null) {
                selectedChoices.addAll(selChoiceList!!)
            }
            zcChoices = recordValue!!.choices
            recordValue!!.setNeedToFetchFilteredChoices(false)
            state = 997
        }
    }

    /**
     * States 997 and 999 get a new adapter over zcChoices, and 998 updates the existing adapter's
     * lists in place. Every state then sets the empty view and sets the footer and scroll listener
     * from isLoadMoreRequiredForChoices. Finally it turns loading back on and hides the loader.
     */
    override fun onPostExecute(requestCode: Int) {
        if (state == 997 || state == 999) {
            multiChoiceAdapter = MultiChoiceAdapter.getInstance(
                this,
                mActivity,
                zcChoices,
                selChoiceList,
                fieldType,
                false,formLayoutType
            )
            bottomSheetListView!!.adapter = multiChoiceAdapter
        }
        if (zcChoices.size > 0) {
            noChoiceAvailableLayout!!.visibility = View.GONE
        } else {
            if (multiChoiceAdapter != null) {
                multiChoiceAdapter!!.clear()
                multiChoiceAdapter!!.notifyDataSetChanged()
            }
            noChoiceAvailableLayout!!.visibility = View.VISIBLE
        }
        // A finished first load marks the initial fetch as done and sets search visibility and the
        // count chip from the loaded count, as refreshChoices does. More than ten choices shows
        // both. Otherwise the search box stays only for lookups, and the chip stays off.
        if (state == 997) {
            recordValue!!.setInitialChoiceFetchDone(true)
            // An empty result for a non-empty search gets a new adapter, and with fewer than 50
            // rows the load-more footer is removed.
            if ((zcChoices.size == 0) && recordValue!!.searchString.length != 0) {
                multiChoiceAdapter = MultiChoiceAdapter.getInstance(
                    this,
                    mActivity,
                    zcChoices,
                    selChoiceList,
                    fieldType,
                    false,formLayoutType
                )
                bottomSheetListView!!.adapter = multiChoiceAdapter
                if (multiChoiceAdapter != null && multiChoiceAdapter!!.count < 50) {
                    bottomSheetListView!!.removeFooterView(footer)
                    bottomSheetListView!!.setOnScrollListener(null)
                }
            }
            if (zcChoices.size > 10) {
                searchLayout!!.visibility = View.VISIBLE
                canShowSelectedCount = true
            } else if (!field!!.isLookup()) {
                searchLayout!!.visibility = View.GONE
                canShowSelectedCount = false
            } else {
                searchLayout!!.visibility = View.VISIBLE
                canShowSelectedCount = false
            }
            changeChoiceCountValue()
        } else if (state == 999) {
            // Load-more keeps the user's place. The list returns to the first row that was visible
            // before the load.
            bottomSheetListView!!.setSelection(currentListSelection)
        } else if(state == 998){
            multiChoiceAdapter?.setZCChoicesAndSelChoice(zcChoices,selChoiceList)
            multiChoiceAdapter?.notifyDataSetChanged()
            changeSelectAllLayout()
        }
        if (recordValue!!.isLoadMoreRequiredForChoices == false) {
            bottomSheetListView!!.removeFooterView(footer)
            bottomSheetListView!!.setOnScrollListener(null)
        } else {
            if (bottomSheetListView!!.footerViewsCount == 0) {
                bottomSheetListView!!.addFooterView(footer)
                bottomSheetListView!!.setOnScrollListener(this)
            }
        }
        ZCBaseUtil.setShowLoading(true)
        if (progressBarId != -1) {
            ZCBaseUtil.dismissProgressBar(fragmentView.findViewById<View>(progressBarId) as RelativeLayout)
        }
    }

    /**
     * Rebuilds the whole list from the record value's current choices and selection, and resets
     * selectedChoices to match. It uses the same visibility and footer rules as a finished first
     * load but starts no task.
     */
    fun refreshChoices(){
        zcChoices=recordValue!!.choices
        selChoiceList = recordValue!!.choiceValues
        selectedChoices.clear()
        selectedChoices.addAll(selChoiceList!!)
        multiChoiceAdapter = MultiChoiceAdapter.getInstance(
            this,
            mActivity,
            zcChoices,
            selChoiceList,
            fieldType,
            false,
            formLayoutType
        )
        bottomSheetListView!!.adapter = multiChoiceAdapter
        if (zcChoices.size > 0) {
            noChoiceAvailableLayout!!.visibility = View.GONE
        } else {
            noChoiceAvailableLayout!!.visibility = View.VISIBLE
        }
        if (zcChoices.size > 10) {
            searchLayout!!.visibility = View.VISIBLE
            canShowSelectedCount = true
        } else if (!field!!.isLookup()) {
            searchLayout!!.visibility = View.GONE
            canShowSelectedCount = false
        } else {
            searchLayout!!.visibility = View.VISIBLE
            canShowSelectedCount = false
        }
        changeChoiceCountValue()
        if (recordValue!!.isLoadMoreRequiredForChoices == false) {
            bottomSheetListView!!.removeFooterView(footer)
            bottomSheetListView!!.setOnScrollListener(null)
        } else {
            if (bottomSheetListView!!.footerViewsCount == 0) {
                bottomSheetListView!!.addFooterView(footer)
                bottomSheetListView!!.setOnScrollListener(this)
            }
        }
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

    }

    override fun onScroll(
        view: AbsListView,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int
    ) {
        // Starts a load-more with state 999 when the last row is visible, no load is running and
        // the record value reports more choices. Example: rows 40 to 49 visible out of 50 gives 40
        // + 10 == 50.
        currentListSelection = firstVisibleItem
        if (firstVisibleItem + visibleItemCount == totalItemCount){
            if (lookUpTask == null || lookUpTask!!.status == AsyncTask.Status.FINISHED) {
                if (recordValue!!.isLoadMoreRequiredForChoices) {
                    lookUpTask = ZCAsyncTask(this)
                    ZCBaseUtil.setShowLoading(false)
                    setShowCrouton(true)
                    state = 999
                    lookUpTask!!.execute()
                }
            }
        }
    }

    override fun getContentView(): View? {
        return fragmentView
    }

    /**
     * Both ids start at 0 and are set in onCreateView. The loader calls in this class run only
     * when the progress id is not -1.
     */
    fun setProgressBarId(progressBarId: Int) {
        this.progressBarId = progressBarId
    }

    private var progressBarId = 0
    override fun getProgressBarId(): Int {
        return progressBarId
    }

    fun setReloadPageId(reloadPageId: Int) {
        this.reloadPageId = reloadPageId
    }

    private var reloadPageId = 0
    override fun getReloadPageId(): Int {
        return reloadPageId
    }

    /**
     * Searches either through a task or by filtering in memory. Outside the selected-only view, a
     * task is used when the choices are not all loaded, the field reports accented characters, or
     * more than 6000 choices are held. That task starts after 1 s, with the list cleared and the
     * loader shown meanwhile. Otherwise the list is filtered at once from the selections or from
     * all loaded choices.
     */
    fun performSearchChoiceAction() {
        searchString = searchEditText!!.text.toString()
        if (!isShowingSelectedChoices) {
            if(!recordValue!!.isLastReachedForChoices||recordValue!!.field.isChoiceListContainsAccentChar()||recordValue!!.choicesWithSameReference.size>6000) {
                bottomSheetListView!!.removeFooterView(footer)
                recordValue!!.setSearchString(searchString)
                lookUpTask = ZCAsyncTask(this)
                // State 998 applies when choices remain to be loaded, or when none are accented
                // and at most 6000 are held. Otherwise every choice is already held, and state 996
                // filters them locally. Example: 7000 fully loaded plain choices give 996, and 500
                // partly loaded choices give 998.
                if (!recordValue!!.isLastReachedForChoices || !recordValue!!.field.isChoiceListContainsAccentChar() && (recordValue!!.choices.size <= 6000)) {
                    state = 998
                } else {
                    recordValue!!.setLastReachedForChoicesInSearch(true)
                    state = 996
                }
                val choiceFetchAsyncTask: ZCAsyncTask<Any?> = (lookUpTask as ZCAsyncTask<Any?>)
                if (progressBarId != -1) {
                    ZCBaseUtil.setLoaderType(998)
                    ZCBaseUtil.showProgressBar(mActivity, fragmentView.findViewById<View>(progressBarId) as RelativeLayout)
                }
                ZCBaseUtil.setShowLoading(false)
                // The task starts 1 s later, and only if no newer keystroke has cancelled it
                // meanwhile, so typing within that second leaves just the newest task to run. If
                // the thread pool rejects the task, it falls back to execute() and logs an
                // analytics event.
                Handler().postDelayed({
                    if (choiceFetchAsyncTask.isCancelled == false) {
                        try {
                            choiceFetchAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                        } catch (exception: RejectedExecutionException) {
                            choiceFetchAsyncTask.execute()
                            var attributes = HashMap<String,String>(2)
                            attributes.put("Action Name", "Multiselect Async Task Rejected")
                            attributes.put("Error Message", exception.message ?: "")
                            attributes.put("Module", "Form")
                            ZOHOCreator.addJAnalyticsEvent(12006, attributes)
                        }
                    }
                }, 1000)
                noChoiceAvailableLayout!!.visibility = View.GONE
                if (multiChoiceAdapter != null) {
                    multiChoiceAdapter!!.clear()
                }
                return
            }
        }
        // In-memory filter: a case-insensitive substring match against the search text with
        // diacritics stripped. Example: "ab" matches "Cab" and "ABC" but not "A b".
        val filteredChoices: MutableList<ZCChoice> = ArrayList()
        val searchStringCharArray =
            stripDiacriticasForNormalizedString(searchString).lowercase(Locale.getDefault())
        selectedChoicesWithSearch.clear()
        if (isShowingSelectedChoices) {
            for (choice in selChoiceList!!) {
                // On this path choice values are stripped of diacritics and lowercased, like the
                // search string.
                val valueCharArray = stripDiacriticasForNormalizedString(choice.value).lowercase(Locale.getDefault())
                if (valueCharArray.contains(searchStringCharArray)) {
                    filteredChoices.add(choice)
                    if (searchString.isNotEmpty()) {
                        selectedChoicesWithSearch.add(choice)
                    }
                }
            }
        } else {
            // Reached outside the selected-only view only when every choice is loaded,
            // isChoiceListContainsAccentChar is false and at most 6000 choices are held. Here the
            // values are lowercased but not stripped.
            for (choice in recordValue!!.choicesWithSameReference) {
                val valueCharArray = choice.value.lowercase(Locale.getDefault())
                if (valueCharArray.contains(searchStringCharArray)) {
                    filteredChoices.add(choice)
                }
            }
        }
        if (multiChoiceAdapter != null) {
            multiChoiceAdapter!!.setZCChoicesAndSelChoice(filteredChoices, selChoiceList)
            multiChoiceAdapter!!.notifyDataSetChanged()
        }
        if (filteredChoices.isEmpty()) {
            noChoiceAvailableLayout!!.visibility = View.VISIBLE
        } else {
            noChoiceAvailableLayout!!.visibility = View.GONE
        }
        // Re-checks the select-all box against the rows the filter left on screen.
        changeSelectAllLayout()
    }

    private fun saveChoiceValue() {
        if (multiChoiceAdapter != null) {
            // An adapter that was never built stores an empty selection rather than leaving the
            // old values.
            recordValue!!.setChoiceValues(multiChoiceAdapter!!.selectedItems)
        } else {
            recordValue!!.setChoiceValues(ArrayList())
        }
    }

    private fun changeSelectAllLayout(){
        if(isSelectAllEnabled) {
            // The box is ticked only when rows are shown and the adapter reports all of them
            // selected. An empty list unticks it.
            selectAllCheckBox!!.isChecked =
                    (displayingChoiceList!!.isNotEmpty() && multiChoiceAdapter!!.isAllDisplayedChoicesSelected)
        }
    }
    /**
     * With select-all on, writes "selected of total", for example "3 of 12", then updates the
     * arrow and the checkbox; selChoiceList must be non-null on this path. Otherwise the floating
     * chip shows when something is selected and canShowSelectedCount holds. The list's bottom
     * padding then follows the chip's measured height so the chip does not cover the last rows.
     */
    private fun changeChoiceCountValue() {
        if(isSelectAllEnabled){
            choiceCount!!.text = (selChoiceList!!.size.toString() + " of " + zcChoices.size)
            setArrow()
            changeSelectAllLayout()
            return
        }
        if (selChoiceList != null && selChoiceList!!.size > 0 && canShowSelectedCount) {
            if (selected_choices_count_layout!!.visibility != View.VISIBLE) {
                selected_choices_count_layout!!.visibility = View.VISIBLE
                selected_choices_count_layout!!.measure(0,0)
                bottomSheetListView!!.setPadding(0,0,0,selected_choices_count_layout!!.measuredHeight)
            }
            selected_choices_count_text_view!!.text = (selChoiceList!!.size.toString() + " " + resources.getString(R.string.form_multiselect_message_selected))
        } else {
            selected_choices_count_layout!!.visibility = View.GONE
            bottomSheetListView!!.setPadding(0,0,0,0)
        }

    }

    /**
     * With select-all on, this only updates the count arrow and the checkbox. Otherwise the chip
     * takes the theme colour and a down arrow in the selected-only view, and a neutral colour and
     * an up arrow elsewhere. mutate() keeps the colour change from reaching other views that share
     * the drawable.
     */
    @SuppressLint("NewApi")
    fun changeChoiceCountLayoutColor() {
        if(isSelectAllEnabled){
            setArrow()
            changeSelectAllLayout()
            return
        }
        val circularBackShape =
            selected_choices_count_layout!!.background as LayerDrawable
        circularBackShape.mutate()
        val gradientDrawable =
            circularBackShape.findDrawableByLayerId(R.id.item_for_selected_choices_count_bg) as GradientDrawable
        if (isShowingSelectedChoices) {
            gradientDrawable.setColor(themeColor)
            selected_choices_count_text_view!!.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                downIconDrawable,
                null
            )
        } else {
            gradientDrawable.setColor(resources.getColor(R.color.selected_choices_bg_color))
            selected_choices_count_text_view!!.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                upIconDrawable,
                null
            )
        }
    }

    @SuppressLint("NewApi")
    fun setArrow() {
        // Count arrow for select-all: up, in the theme text colour, in the selected-only view, and
        // down otherwise. With nothing selected, the arrow is removed and the neutral count colour
        // is used.
        if(selChoiceList!!.isNotEmpty()) {
            if (isShowingSelectedChoices) {
                choiceCount!!.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    upIconDrawable,
                    null
                )
                choiceCount!!.setTextColor(themeTextColor)
            } else {
                choiceCount!!.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    downIconDrawable,
                    null
                )
                choiceCount!!.setTextColor(resources.getColor(R.color.choice_field_choices_count_text_color))
            }
        } else{
            choiceCount!!.setTextColor(resources.getColor(R.color.choice_field_choices_count_text_color))
            choiceCount!!.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                null,
                null
            )
        }
    }

    /**
     * A new drawable is built on every read, coloured by getArrowIconColor at that moment. The
     * fragment must be attached, because context is dereferenced.
     */
    private val upIconDrawable: FontIconDrawable
        private get() {
            val upIconDrawable = FontIconDrawable(
                    context,
                    context!!.resources.getString(R.string.icon_upArrow), 20, getArrowIconColor()
            )
            upIconDrawable.setPadding(ZCBaseUtil.dp2px(5, context), 0, 0, 0)
            return upIconDrawable
        }
    private val downIconDrawable: FontIconDrawable
        private get() {
            val downIconDrawable = FontIconDrawable(
                    context,
                    context!!.resources.getString(R.string.icon_downArrow), 20, getArrowIconColor()
            )
            downIconDrawable.setPadding(ZCBaseUtil.dp2px(5, context), 0, 0, 0)
            return downIconDrawable
        }

    /**
     * White for the floating chip. With select-all on, the colour matches the count text colour of
     * the current view.
     */
    fun getArrowIconColor(): Int {
        if(isSelectAllEnabled){
            if (isShowingSelectedChoices) {
                return themeTextColor
            } else {
                return resources.getColor(R.color.choice_field_choices_count_text_color)
            }
        }
        return Color.parseColor("#FFFFFF")
    }

    /**
     * Adds a choice only if the list's contains check does not find it already. Repeated adds
     * therefore keep a single entry.
     */
    fun setSearchedSelectedChoices(zcChoice: ZCChoice) {
        if (!selectedChoices.contains(zcChoice)) {
            selectedChoices.add(zcChoice)
        }
    }

    /**
     * Returns the live working list, not a copy. Callers that keep it, as selChoiceList does, see
     * every later change.
     */
    val searchedSelectedChoices: MutableList<ZCChoice>
        get() {
            return selectedChoices
        }

    /**
     * Removes the first entry with the same key from each working list. Unlike the add, this
     * matches by key rather than by contains. A key missing from a list leaves that list
     * unchanged.
     */
    fun removeSelectedSearchedChoice(zcChoice: ZCChoice) {
        val selectedChoiceCount = selectedChoices.size
        for (index in 0 until selectedChoiceCount) {
            if (selectedChoices[index].key == zcChoice.key) {
                selectedChoices.removeAt(index)
                break
            }
        }
        val selectedChoiceWithSearchCount = selectedChoicesWithSearch.size
        for (index in 0 until selectedChoiceWithSearchCount) {
            if (selectedChoicesWithSearch[index].key == zcChoice.key) {
                selectedChoicesWithSearch.removeAt(index)
                break
            }
        }
    }

    /**
     * Copies, so the adapter does not hold the working lists that later clicks change.
     */
    val selectedChoicesWithSearchInNewRef: MutableList<ZCChoice>
        get() = ArrayList(selectedChoicesWithSearch)

    val selectedChoicesInNewRef: MutableList<ZCChoice>
        get() = ArrayList(selectedChoices)

    fun stripDiacriticasForNormalizedString(stringWithDiacriticas: String): String {
        // NFD splits an accented letter into its base letter and combining marks, and the regex
        // removes the marks: "é" becomes "e". Text already in NFD, such as plain ASCII, is not
        // normalized again before the marks are removed.
        return if (Normalizer.isNormalized(stringWithDiacriticas, Normalizer.Form.NFD)) {
            stringWithDiacriticas.replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "")
        } else {
            val normalizedString = Normalizer.normalize(stringWithDiacriticas, Normalizer.Form.NFD)
            normalizedString.replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "")
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The shared tooltip is closed and released with the view, so a popup from this sheet does
        // not stay open after its view is destroyed.
        toolTipPopUpWindow?.dismiss()
        toolTipPopUpWindow = null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun getShowCrouton(): Boolean {
        return false
    }

    fun setShowCrouton(showCrouton: Boolean) {

    }

    override fun onAsyncTaskFinished(requestCode: Int, ex: ZCException?) {
    }
    override fun doInBackground() {
    }
    override fun onPostExecute() {
    }

    /**
     * true sizes the spacer to the keyboard before showing it, and false only hides it.
     */
    fun showExtraView(flag: Boolean){
        if (flag){
            setHeightForExtraView()
            extraView!!.visibility = View.VISIBLE
        }else{
            extraView!!.visibility = View.GONE
        }
    }

    fun setHeightForExtraView(){
        val r = Rect()
        fragmentView.getWindowVisibleDisplayFrame(r)
        val screenHeight = fragmentView.rootView.height
        // Keyboard height is the root height minus the visible frame's bottom, minus the
        // navigation bar. Example: a 2400 px root, a visible bottom at 1400 and a 120 px bar give
        // 880 px.
        val kbHeight = screenHeight - r.bottom - ZCBaseUtil.getNavigationBarHeight(mActivity)
        val params = extraView!!.layoutParams as RelativeLayout.LayoutParams
        params.height = kbHeight
        extraView!!.layoutParams = params
    }

    /**
     * Builds a popup from the tooltip layout, with the field's description and a grey up-arrow,
     * measures it and drops it below the view. The fragment's context must be an Activity, because
     * its layoutInflater is used.
     */
    fun showToolTip(view: View?) {
        toolTipPopUpWindow = PopupWindow(this.context)

        val coordinates = IntArray(2)
        view!!.getLocationOnScreen(coordinates)
        val inflater =
            this.context as Activity?
        val toolTipLayout: View = inflater!!.layoutInflater.inflate(R.layout.tooltip_message_with_arrowup_popup, null)

        val toolTipMessageTextView = toolTipLayout.findViewById<View>(R.id.toolTip_Text_message) as ZCCustomTextView
        toolTipMessageTextView.text = field!!.descriptionMessage
        toolTipMessageTextView.setTextColor(Color.WHITE)
        toolTipPopUpWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        toolTipMessageTextView.background = resources.getDrawable(R.drawable.tooltip_popup)

        val arrowTextView = toolTipLayout.findViewById<View>(R.id.TooltipArrow_Up) as CustomTooltipArrowView
        arrowTextView.setFillColorArrow(Color.parseColor("#616161"))
        arrowTextView.setStrokeWidth(0.0)
        arrowTextView.setDisableArrowShadowLayer(true)
        toolTipPopUpWindow!!.contentView = toolTipLayout
        toolTipPopUpWindow!!.isOutsideTouchable = true
        toolTipMessageTextView.elevation = 3 * (scale)
        toolTipLayout.measure(0, 0)
        val toolTipHeight = toolTipLayout.measuredHeight


        arrowTextView.visibility = View.VISIBLE

        // The x offset centres the tooltip under the view. Example: a 600 px title and a 400 px
        // tooltip give 300 - 200 = 100 px.
        toolTipPopUpWindow!!.showAsDropDown(
            view,
            view.width / 2 - toolTipLayout.measuredWidth / 2,
            view.scrollY,
            Gravity.TOP or Gravity.LEFT
        )
    }

}
