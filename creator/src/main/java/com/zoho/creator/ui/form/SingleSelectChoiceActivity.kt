/*
 * Shows a full-screen list of choices for one form field and lets the user pick one, writing the
 * pick back into a shared ZCRecordValue instead of into the result intent. onCreate reads the
 * record value and the field from ZCBaseUtil user objects. It then either shows the choices
 * already held by the record value or starts a ZCAsyncTask to fetch them. Each task runs
 * doInBackground(state, helper) and then onPostExecute(state), and both switch on the activity's
 * own state field, not on their parameter. Typing in the search box goes through the text watcher
 * to performSearchChoiceAction, which either filters in memory at once or schedules a delayed
 * task. Scrolling to the end loads more choices, and tapping a row stores the selection on the
 * record value and finishes with RESULT_OK.
 */
package com.zoho.creator.ui.form

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.form.CombinedFieldForIntegration
import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.utils.ZCOfflineUtil
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.SoftKeyboardHandledLinearLayout
import com.zoho.creator.ui.base.ZCAsyncTask
import com.zoho.creator.ui.base.ZCAsyncTaskHelper
import com.zoho.creator.ui.base.ZCAsyncTaskInterface
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCTaskInvokerExtended
import com.zoho.creator.ui.base.interfaces.FormModuleUIHelper
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper

import java.text.Normalizer
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.RejectedExecutionException

/**
 * Acts as its own scroll listener, which triggers paging, and as its own async-task callback
 * target. As a result, every background job shares the fields below and is told apart only by the
 * state field.
 */
@Suppress("UNCHECKED_CAST")
class SingleSelectChoiceActivity : ZCBaseActivity(), ZCTaskInvokerExtended,
    AbsListView.OnScrollListener, ZCAsyncTaskInterface {
    /**
     * System font scale read in onCreate, falling back to 1.0 when the setting is absent.
     */
    private var activityFontScale = 0f
    private var otherChoiceValueEditText: ZCCustomEditText? = null
    private var otherChoiceValueLayout: LinearLayout? = null
    private var noChoiceAvailableLayout: LinearLayout? = null
    /**
     * Adapter behind listLookUp. onCreate and onPostExecute sometimes replace it with a new
     * instance; elsewhere it is refilled in place through setZCChoicesAndSelChoice followed by
     * notifyDataSetChanged.
     */
    private var adapLookUp: SingleSelectChoiceAdapter? = null
    /**
     * Choices currently backing the list. It is reassigned from recordValue.choices or from
     * filtered results, both in doInBackground and on the UI callbacks.
     */
    private var zcChoices: MutableList<ZCChoice> = ArrayList()
    private var listLookUp: ListView? = null
    private var cancelSearchLayout: LinearLayout? = null
    /**
     * Display density, set in onCreate and used to turn dp values into pixels for the layout-3
     * divider and margin.
     */
    private var scale = 0f
    /**
     * Set when the search box gains focus. While it is true, a focus loss is undone by requesting
     * focus again. It is cleared when the keyboard hides, when the search key is pressed and when
     * a search is cancelled.
     */
    private var isSearchInListViewFocused = false
    /**
     * Record value being edited, taken from the "choiceValue" user object by getSelectedChoice. It
     * is the source of the choices and search string, and the target of the chosen value. Almost
     * every method dereferences it with !!.
     */
    private var recordValue: ZCRecordValue? = null
    /**
     * The single task in flight. Each job creates a new ZCAsyncTask, and code that starts a new
     * one first cancels an unfinished one.
     */
    private var lookUpTask: ZCAsyncTask<Any?>? = null
    /**
     * One-shot flag set just before cancel-search calls setText(""), so the text watcher treats
     * that change as a reset and does not start a search.
     */
    private var isTextChangedFromCancelSearch = false
    /**
     * Loading row appended to the list while more choices can be loaded. A footerViewsCount == 0
     * check guards every add so it is never added twice.
     */
    private var footer: RelativeLayout? = null
    /**
     * Layout id of the network error page, returned through getReloadPageId.
     */
    private var reloadPageId = 0
    /**
     * Layout id of the progress overlay. Code that shows or dismisses the overlay skips it when
     * this is -1.
     */
    private var progressBarId = 0
    override fun getReloadPageId() = reloadPageId
    override fun getProgressBarId() = progressBarId
    /**
     * True when the edited field is a lookup that allows new entries. In that case the "add new
     * entry" footer is shown and the list keeps a bottom padding while the keyboard is hidden.
     */
    private var isAddNewEntriesAllowed = false
    /**
     * Current selection. It starts from recordValue.choiceValue, is passed to every adapter built
     * here, is read back after toggleChecked and is finally stored on recordValue.
     */
    var searchedSelectedChoices: ZCChoice? = null
    private var isSalesForce = false
    var lookUpAddLayoutFooter: LinearLayout? = null
        private set
    var titleTextView: ZCCustomTextView? = null
        private set
    /**
     * First visible row, recorded on every scroll. After a load-more rebuilds the adapter, the
     * list scrolls back to it.
     */
    private var currentListSelection = 0
    private var editTxtLookUp: EditText? = null
    /**
     * Passed to every adapter. It is set only for ZOHOCRM external fields whose module type is not
     * "Users".
     */
    private var hideSelection = false
    /**
     * Field of the subform row whose name equals the first lookup filter field name. It is used by
     * the LOOKUP_FILTER_CHOICES job.
     */
    private var lookupFilterField: ZCField? = null
    /**
     * Read from the "formLayout" extra and left at 0 when the extra is absent. Layout 1 gets
     * theme-coloured search header and footer with no dividers, and layout 3 gets inset 1 dp
     * dividers.
     */
    private var formLayoutType = 0
    /**
     * Selects the job the next task performs. doInBackground may reassign it so that onPostExecute
     * handles a follow-on stage: filter choices turn into report search, and header search turns
     * into lookup search.
     */
    private var state = 0
    /**
     * Text last taken from the search box. The "results for" label shows this value, not
     * recordValue.searchString.
     */
    private var searchString = ""
    private var searchLinLayout: LinearLayout? = null
    private var isCRM = false
    /**
     * Subform row holding this field, resolved only when filtered choices must be fetched.
     */
    private var subFormRecord: ZCRecord? = null
    private var searchHeaderLayout: View? = null
    private var searchCountTextView: TextView? = null
    private var softKeyboardHandledLinearLayout: SoftKeyboardHandledLinearLayout? = null
    /**
     * True when the integration field has exactly one combined field. The search box then types
     * straight into that field's search value instead of opening a separate search screen.
     */
    private var isIntegrationFieldHasOnlyOneCombinedField = false
    private var combinedFieldsForIntegration: List<CombinedFieldForIntegration>? = null

    /**
     * Callback method when offline mode have to be changed to online mode and viceversa.
     */
    override fun onToggleOfflineAndOnlineMode(isOfflineMode: Boolean, isNetworkAvailable: Boolean) {
        // Only layout 1 colours the footer and search header with the theme. Without a network
        // both turn black, whatever isOfflineMode says, and the theme id falls back to 1 when
        // there is no current application.
        if (formLayoutType == 1) {
            val curApp = ZOHOCreator.getCurrentApplication()
            val themeColorTypeId = if (curApp != null) curApp.themeColor else 1
            var colorCode = ZCBaseUtil.getThemeColorId(themeColorTypeId)
            if(!ZCBaseUtil.isNetworkAvailable(this)) colorCode = R.color.black
            findViewById<LinearLayout>(R.id.lookUpAddLayoutFooter).setBackgroundColor(
                ContextCompat.getColor(context, colorCode)
            )
            if(searchHeaderLayout != null) searchHeaderLayout!!.findViewById<RelativeLayout>(R.id.btnSearchReportList).setBackgroundColor(
                ContextCompat.getColor(context, colorCode)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityFontScale = Settings.System.getFloat(
            contentResolver,
            Settings.System.FONT_SCALE, 1.0f
        )
        val curApp = ZOHOCreator.getCurrentApplication()
        // Must run before any view work: when the app is restarted through the splash screen, this
        // activity stops here with no content view set.
        if (ZCBaseUtil.startAppFromSplashIfAppKilled(this)) {
            return
        }
        val themeColorTypeId = if (curApp != null) curApp.themeColor else 1
        ZCBaseUtil.setTheme(themeColorTypeId, this)
        setContentView(R.layout.activity_look_up_spinner)
        val toolbar = findViewById<Toolbar>(R.id.toolBar)
        toolbar.setTitle("")
        setSupportActionBar(toolbar)
        setListenerForToolbarButtons(toolbar)
        ZCBaseUtil.setTitleBarFromTheme(this, toolbar, 1, "")
        ZCBaseUtil.changeToolbarDrawable(this, toolbar, false, true)
        progressBarId = R.id.relativelayout_progressbar
        findViewById<RelativeLayout>(progressBarId)
        reloadPageId = R.id.networkerrorlayout
        // The action bar shows only its custom view, and the title is shown in actionBarTitle
        // instead.
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        supportActionBar!!.setDisplayShowHomeEnabled(false)
        supportActionBar!!.setDisplayShowCustomEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayUseLogoEnabled(false)
        supportActionBar!!.setDisplayShowHomeEnabled(false)
        titleTextView = findViewById(R.id.actionBarTitle)!!
        val txtAddNewLookupOption = findViewById<ZCCustomTextView>(R.id.lookup_add_newentry_textview)
        txtAddNewLookupOption.setIsFixedFontSize(true)
        isCRM = intent.getBooleanExtra("ISCRM", false)
        // getSelectedChoice also assigns recordValue, so it has to run before the null check that
        // ends setup early.
        searchedSelectedChoices = getSelectedChoice()
        if (recordValue == null) {
            return
        }
        isSalesForce = intent.getBooleanExtra("ISSALESFORCE", false)
        ZCBaseUtil.setLoaderType(ACTION_FOR_LOOKUP_SEARCH)
        if (intent.hasExtra("formLayout")) {
            formLayoutType = intent.getIntExtra("formLayout", -1)
        }
        // The title shows the selected choice's display value. With no selection, or one with an
        // empty value, it shows a feedback-form string when ISFEEDBACK is set and is blank
        // otherwise.
        if (searchedSelectedChoices == null || searchedSelectedChoices!!.value.length == 0) {
            if (intent.getBooleanExtra("ISFEEDBACK", false)) {
                titleTextView!!.text = getString(R.string.noselectedapplication_in_lookupspinneractivity)
            } else {
                titleTextView!!.text = ""
            }
        } else {
            titleTextView!!.text = searchedSelectedChoices!!.getDisplayValue()
        }
        softKeyboardHandledLinearLayout = findViewById(R.id.layoutForListViewLookUpSingleSelect)
        noChoiceAvailableLayout = findViewById(R.id.singleSelOptionsEmpty)
        otherChoiceValueLayout = findViewById(R.id.otherChoiceValueLayout)
        otherChoiceValueEditText = findViewById(R.id.otherChoiceValueEditText)
        // Layout 1 inflates the themed search header. Dark theme gets a dark drawable, other
        // themes get the theme colour, and the colour is black when offline; any other layout uses
        // the plain search_textview header.
        if (formLayoutType == 1) {
            searchHeaderLayout = layoutInflater.inflate(R.layout.android_lookup_search_header_layout, null)
            var colorCode = ZCBaseUtil.getThemeColorId(themeColorTypeId)
            if(!ZCBaseUtil.isNetworkAvailable(this)) colorCode = R.color.black
            val searchHeader = searchHeaderLayout!!.findViewById<RelativeLayout>(R.id.btnSearchReportList)
            val footer = findViewById<LinearLayout>(R.id.lookUpAddLayoutFooter)
            if(ZCTheme.isDarkThemeApplied()) {
                searchHeader.background = ZCBaseUtilKt.getColorDrawableWithDarkModeSupport(
                    this, R.color.dark_mode_black_color_code, R.color.twelve_percent_white
                )
            } else {
                searchHeader.setBackgroundColor(ContextCompat.getColor(context, colorCode))
            }
            footer.setBackgroundColor(ContextCompat.getColor(context, colorCode))
            val edTxtSearch = searchHeaderLayout!!.findViewById<ZCCustomEditText>(R.id.edittextSearch)
            edTxtSearch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
        } else {
            searchHeaderLayout = layoutInflater.inflate(R.layout.search_textview, null)
        }
        val topDivider = findViewById<View>(R.id.dividerView)
        listLookUp = findViewById(R.id.listViewLookUpSpinner)
        // An invisible header row takes list position 0, so each list position is one more than
        // its adapter index. This is why the click handler uses position - 1, and why tapping the
        // first choice gives position 1 and adapter index 0.
        val topDummyHeaderView = View(this)
        topDummyHeaderView.visibility = View.INVISIBLE
        listLookUp!!.addHeaderView(topDummyHeaderView)
        // The search header starts hidden at the top of the keyboard-aware layout. It is shown
        // later only when choices exist or a search or integration criteria is active.
        searchHeaderLayout!!.visibility = View.GONE
        softKeyboardHandledLinearLayout!!.addView(searchHeaderLayout, 0)
        listLookUp!!.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        // The "LOOKUP_FIELD" user object is compared with recordValue.field below, so the CRM and
        // add-entry rules apply only when both refer to the same field.
        val checkingField = ZCBaseUtil.getUserObject("LOOKUP_FIELD") as ZCField
        if (intent.getIntExtra("TOOLTIP_TYPE", 0) == 1) {
            val tipTextView = findViewById<ZCCustomTextView>(R.id.ToolTipTextViewLookUp)
            tipTextView.visibility = View.VISIBLE
            tipTextView.text = intent.getStringExtra("TOOLTIP_MESSAGE")
            tipTextView.setBackgroundColor(resources.getColor(R.color.crm_tooltip_bg_color))
            tipTextView.setTextColor(resources.getColor(R.color.crm_tooltip_text_color))
        }
        if (recordValue!!.field == checkingField && checkingField.type === ZCFieldType.EXTERNAL_FIELD &&
            checkingField.externalFieldType == "ZOHOCRM"
        ) {
            hideSelection = (checkingField.moduleType != "Users")
        }
        // The add-new-entry footer needs 48 dp of bottom padding on the list container, converted
        // through density; at density 2.0 this is 96 px.
        if (recordValue!!.field == checkingField && checkingField.isLookup &&
            checkingField.isNewEntriesAllowed) {
            lookUpAddLayoutFooter = findViewById(R.id.lookUpAddLayoutFooter)
            lookUpAddLayoutFooter!!.visibility = View.VISIBLE
            isAddNewEntriesAllowed = true
            softKeyboardHandledLinearLayout!!.setPadding(
                0, 0, 0,
                (48 * this.resources.displayMetrics.density).toInt()
            )
            // The new-entry form is started from the FormFragment with FORM_ENTRY_TYPE 5, so its
            // result goes to the fragment under LOOKUP_NEW_ENTRY_CODE. This screen closes with
            // RESULT_CANCELED.
            lookUpAddLayoutFooter!!.setOnClickListener {
                val formFragObj =
                    ZCBaseUtil.getUserObject("FORM_FRAGMENT_OBJ") as FormFragment
                formFragObj.setExitFormWithAlert(true)
                val quickIntent = Intent(context, FormActivity::class.java)
                quickIntent.putExtra("FORM_ENTRY_TYPE", 5)
                formFragObj.startActivityForResult(quickIntent, LOOKUP_NEW_ENTRY_CODE)
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
        if (formLayoutType == 1) {
            topDivider.visibility = View.GONE
            listLookUp!!.divider = null
            listLookUp!!.dividerHeight = 0
        }
        searchLinLayout = searchHeaderLayout!!.findViewById<LinearLayout>(R.id.searchLinLayout)
        searchCountTextView = searchHeaderLayout!!.findViewById(R.id.search_count_textview)
        searchCountTextView!!.setTextColor(ZCBaseUtil.getThemeColor(themeColorTypeId,this))
        editTxtLookUp =
            searchHeaderLayout!!.findViewById(R.id.edittextSearch)
        editTxtLookUp!!.imeOptions = EditorInfo.IME_ACTION_SEARCH
        cancelSearchLayout = searchHeaderLayout!!.findViewById(R.id.cancelSearchLayout)
        scale = context.resources.displayMetrics.density
        // While the keyboard is up the add footer and its padding are removed so the list gets the
        // space. They are put back when the keyboard hides.
        softKeyboardHandledLinearLayout!!.setOnSoftKeyboardVisibilityChangeListener(object :
            SoftKeyboardHandledLinearLayout.SoftKeyboardVisibilityChangeListener {
            override fun onSoftKeyboardShow() {
                if (isAddNewEntriesAllowed) {
                    softKeyboardHandledLinearLayout?.setPadding(0, 0, 0, 0)
                    lookUpAddLayoutFooter?.visibility = View.GONE
                }
            }

            override fun onSoftKeyboardHide() {
                // Moving focus to the list takes it off the search box, so the box drops back to
                // its idle look.
                findViewById<View>(R.id.listViewLookUpSpinner).requestFocus()
                isSearchInListViewFocused = false
                val searchQuery = editTxtLookUp!!.text
                // A non-empty query keeps left-aligned text and the cancel button. An empty one
                // returns to the centred hint without a cancel button.
                if (searchQuery.isNotEmpty()) {
                    editTxtLookUp?.setHintTextColor(resources.getColor(R.color.search_hint_color))
                    editTxtLookUp?.gravity = Gravity.CENTER or Gravity.LEFT
                    cancelSearchLayout?.visibility = View.VISIBLE
                } else {
                    cancelSearchLayout?.visibility = View.GONE
                    editTxtLookUp?.setHintTextColor(resources.getColor(R.color.search_color))
                    editTxtLookUp?.gravity = Gravity.CENTER
                }
                editTxtLookUp?.clearFocus()
                if (isAddNewEntriesAllowed) {
                    if (softKeyboardHandledLinearLayout != null) {
                        softKeyboardHandledLinearLayout!!.setPadding(
                            0, 0, 0,
                            (48 * resources.displayMetrics.density).toInt()
                        )
                    }
                    if (lookUpAddLayoutFooter != null) {
                        // The footer reappears after 300 ms only if the bottom padding is still
                        // non-zero. onSoftKeyboardShow sets it to 0, so a keyboard reopened during
                        // the delay keeps the footer hidden.
                        val handler = Handler()
                        handler.postDelayed(
                            {
                                if (lookUpAddLayoutFooter != null && softKeyboardHandledLinearLayout != null) {
                                    if (softKeyboardHandledLinearLayout!!.paddingBottom != 0) {
                                        lookUpAddLayoutFooter?.visibility = View.VISIBLE
                                    }
                                }
                            }, 300
                        )
                    }
                }
            }
        })
        // Inflated once and reused, so the footerViewsCount checks can tell whether this same view
        // is already attached.
        footer =
            layoutInflater.inflate(R.layout.footer, null) as RelativeLayout
        // Layout 3 uses 1 dp dividers and a 15 dp left inset, rounded by adding 0.5. At density
        // 3.0 the divider height is (3 + 0.5).toInt() = 3 px and the margin is (45 + 0.5).toInt()
        // = 45 px.
        if (formLayoutType == 3) {
            listLookUp!!.setHeaderDividersEnabled(false)
            listLookUp!!.divider = resources.getDrawable(R.drawable.divider_with_margin)
            listLookUp!!.dividerHeight = (scale * 1 + 0.5f).toInt()
            val heightValue = (scale * 1 + 0.5f).toInt()
            val topDummyParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                heightValue)
            topDummyParams.setMargins((15 * scale + 0.5f).toInt(), 0, 0, 0)
            topDivider.layoutParams = topDummyParams
        }
        // Drops any search kept from an earlier opening by restoring the choices obtained in
        // metadata. Integration lookups reset through choiceAfterCancelSearchIntegField and keep
        // their search string here; other fields also clear the search string.
        if (recordValue!!.isSearchValueAvailable) {
            if (recordValue!!.field.isLookup) {
                if (recordValue!!.field.type === ZCFieldType.INTEGRATION) {
                    recordValue!!.choiceAfterCancelSearchIntegField =
                        recordValue!!.getChoiceObtainedInMeta()
                } else {
                    recordValue!!.searchString = ""
                    recordValue!!.choiceAfterCancelSearch = recordValue!!.getChoiceObtainedInMeta()
                }
            } else {
                recordValue!!.searchString = ""
                recordValue!!.choiceAfterCancelSearchIntegField =
                    recordValue!!.getChoiceObtainedInMeta()
            }
        }
        // Integration fields start with every combined field's search value cleared. With more
        // than one combined field the search box stops taking text: it becomes a tappable area
        // with a count badge that opens IntegrationFieldSearchActivity, with the field passed as
        // the "SEARCH_ZCFIELD" user object.
        if (checkingField.type === ZCFieldType.INTEGRATION) {
            combinedFieldsForIntegration = checkingField.getCombinedFieldsForIntegration()
            recordValue!!.searchString = ""
            removeCombinedFieldsSearchValue()
            isIntegrationFieldHasOnlyOneCombinedField = isIntegrationFieldHasOnlyOneCombinedField()
            if (!isIntegrationFieldHasOnlyOneCombinedField) {
                editTxtLookUp?.isClickable = true
                editTxtLookUp?.isCursorVisible = false
                editTxtLookUp?.isFocusable = false
                // A weight of 0 lets the search box shrink to its content, leaving room for the
                // count badge beside it.
                val params = editTxtLookUp?.layoutParams as LinearLayout.LayoutParams
                params.weight = 0.0F
                setSearchCountLayout()
                searchLinLayout!!.setOnClickListener {
                    val intent = Intent(this, IntegrationFieldSearchActivity::class.java)
                    ZCBaseUtil.setUserObject("SEARCH_ZCFIELD", checkingField)
                    startActivityForResult(intent, INTEGRATION_SEARCH_ACTIVITY)
                }
                editTxtLookUp!!.setOnClickListener {
                    val intent = Intent(this, IntegrationFieldSearchActivity::class.java)
                    ZCBaseUtil.setUserObject("SEARCH_ZCFIELD", checkingField)
                    startActivityForResult(intent, INTEGRATION_SEARCH_ACTIVITY)
                }
                if (getSearchCount() > 0) {
                    searchHeaderLayout!!.visibility = View.VISIBLE
                }
            } else {
                if (getSearchCount() > 0) {
                    editTxtLookUp!!.gravity = Gravity.CENTER or Gravity.LEFT
                    cancelSearchLayout!!.visibility = View.VISIBLE
                    editTxtLookUp!!.setText(recordValue!!.searchString)
                    val searchResultTextView = searchHeaderLayout!!.findViewById<TextView>(R.id.searchResultTextView)
                    searchResultTextView.text = "${resources.getString(R.string.ui_label_searchresultsfor)}"
                    val searchResultValue = searchHeaderLayout!!.findViewById<TextView>(R.id.searchResultValue)
                    searchResultValue.text = " \"${recordValue!!.searchString}\""
                    searchHeaderLayout!!.visibility = View.VISIBLE
                }
            }
        }
        // subFormRecordEntryPosition is 1-based and getSubFormEntry takes an index, so position 3
        // reads entry 2.
        if (recordValue!!.isNeedToFetchFilteredChoices && checkingField.isSubformField) {
            val baseForm = checkingField.baseForm!!
            val subFormBaseField = baseForm.baseSubFormField
            subFormRecord = subFormBaseField?.getSubFormEntry(
                recordValue!!
                    .subFormRecordEntryPosition - 1
            )
        }
        // Choices can be shown straight away when all are loaded, when the field is a USERS field
        // or when it is a lookup. Integration fields always take the else branch and fetch through
        // LOOKUP_SEARCH_IN_REPORT.
        if ((recordValue!!.isLastReachedForChoices ||
                    checkingField.type === ZCFieldType.USERS ||
                    checkingField.isLookup) && checkingField.type !== ZCFieldType.INTEGRATION
        ) {
            // A subform lookup that needs filtered choices resolves its filter field from the
            // row's values and then runs LOOKUP_FILTER_CHOICES in the background. That job moves
            // on to LOOKUP_SEARCH_IN_REPORT before onPostExecute runs.
            if (recordValue!!.isNeedToFetchFilteredChoices && checkingField.isLookup &&
                subFormRecord != null &&
                checkingField.lookupFilterFields.isNotEmpty()
            ) {
                val filterFieldName = checkingField.lookupFilterFields[0] as String
                for (value in subFormRecord!!.values) {
                    val field = value.field
                    if (field.fieldName == filterFieldName) {
                        lookupFilterField = value.field
                        break
                    }
                }
                val emptyChoicesInfo_And_ProgressBarLayout =
                    findViewById<View>(R.id.emptyChoicesInfo_And_ProgressBarLayout)
                val mLayoutParams =
                    emptyChoicesInfo_And_ProgressBarLayout.layoutParams as ViewGroup.MarginLayoutParams
                mLayoutParams.topMargin = 0
                lookUpTask = ZCAsyncTask<Any?>(this)
                state = LOOKUP_FILTER_CHOICES
                lookUpTask!!.execute()
            } else {
                recordValue!!.isLastReachedForChoices
                zcChoices = recordValue!!.choices
                if (formLayoutType == 2) {
                    adapLookUp = SingleSelectChoiceAdapter(
                        this@SingleSelectChoiceActivity,
                        zcChoices,
                        searchedSelectedChoices, formLayoutType,
                        hideSelection
                    )
                    listLookUp?.adapter = adapLookUp
                } else {
                    adapLookUp = SingleSelectChoiceAdapter(
                        this@SingleSelectChoiceActivity,
                        zcChoices,
                        searchedSelectedChoices, formLayoutType,
                        hideSelection
                    )
                    listLookUp?.adapter = adapLookUp
                    if (searchedSelectedChoices != null) {
                        // When the preselected choice is the "other" choice, its free-text box is
                        // shown already filled with the stored text.
                        if(searchedSelectedChoices!!.getKey() == ZCRecordValue.allowOtherChoiceKey){
                            otherChoiceValueLayout?.visibility = View.VISIBLE
                            otherChoiceValueEditText?.setText(recordValue!!.otherChoiceValue)
                        }
                    }
                }
                // With choices present the search header is shown. The loading footer and the
                // scroll listener are attached only while recordValue says more choices can be
                // loaded, and both are detached otherwise.
                if (zcChoices.size > 0) {
                    noChoiceAvailableLayout?.visibility = View.GONE
                    searchHeaderLayout?.visibility = View.VISIBLE
                    if (recordValue?.isLoadMoreRequiredForChoices == true) {
                        if (listLookUp?.footerViewsCount == 0) {
                            listLookUp?.addFooterView(footer)
                            listLookUp?.setOnScrollListener(this)
                        }
                    } else {
                        listLookUp?.removeFooterView(footer)
                        listLookUp?.setOnScrollListener(null)
                    }
                }
                else if(recordValue?.isLastReachedForChoices == false && ZOHOCreator.isV2API()){
                    lookUpTask = ZCAsyncTask<Any?>(this)
                    state = LOOKUP_SEARCH_IN_REPORT
                    lookUpTask?.execute()
                }
                else {
                    noChoiceAvailableLayout?.visibility = View.VISIBLE
                }
                // A field with a filter applied always opens without a search string.
                if (recordValue?.field != null && recordValue?.field!!.hasFilterApplied()) {
                    recordValue?.searchString = ""
                }
                // A search string that survives to this point is shown again in the box and in the
                // "results for" label, with the cancel button visible.
                if (recordValue?.searchString!!.isNotEmpty()) {
                    editTxtLookUp!!.gravity = Gravity.CENTER or Gravity.LEFT
                    cancelSearchLayout!!.visibility = View.VISIBLE
                    editTxtLookUp!!.setText(recordValue?.searchString)
                    val searchResultTextView =
                        searchHeaderLayout!!.findViewById<TextView>(R.id.searchResultTextView)
                    searchResultTextView.text =
                        "${resources.getString(R.string.ui_label_searchresultsfor)}"
                    val searchResultValue =
                        searchHeaderLayout!!.findViewById<TextView>(R.id.searchResultValue)
                    searchResultValue.text = " \"${recordValue?.searchString}\""
                    searchHeaderLayout?.visibility = View.VISIBLE
                }
            }
        } else {
            val emptyChoicesInfo_And_ProgressBarLayout =
                findViewById<View>(R.id.emptyChoicesInfo_And_ProgressBarLayout)
            val mLayoutParams =
                emptyChoicesInfo_And_ProgressBarLayout.layoutParams as ViewGroup.MarginLayoutParams
            mLayoutParams.topMargin = 0
            lookUpTask = ZCAsyncTask<Any?>(this)
            state = LOOKUP_SEARCH_IN_REPORT
            lookUpTask?.execute()
        }

        // Marks the form as changed, so leaving it later asks for confirmation.
        listLookUp?.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val formFragObj =
                ZCBaseUtil.getUserObject("FORM_FRAGMENT_OBJ") as FormFragment
            formFragObj.setExitFormWithAlert(true)
            // The loading footer sits one past the last choice, so a tap on it fails this check.
            // With 10 choices the footer is at position 11, and 11 - 1 = 10 is not below the count
            // of 10.
            if (position - 1 < adapLookUp!!.count) {
                // Choices for a CRM field that is not a users field open a detail view through
                // ReportModuleUIHelper, with the row index and the record value passed along. An
                // OK result from that screen closes this one in onActivityResult. Nothing happens
                // when no helper is registered.
                if (isCRM &&
                    !intent.getBooleanExtra("ISUSERS", false)
                ) {
                    val formModuleUIHelper =
                        ZCBaseDelegate.getHelper(FormModuleUIHelper::class.java)
                    val reportModuleUIHelper =
                        ZCBaseDelegate.getHelper(ReportModuleUIHelper::class.java)
                    reportModuleUIHelper?.let {
                        val intent =
                            reportModuleUIHelper.getDetailViewActivityIntent(this)
                        intent.putExtra("ISCRMCHOICES", true)
                        intent.putExtra("POSITION", position - 1)
                        ZCBaseUtil.setUserObject("ZCRECORDVALUE", recordValue)
                        startActivityForResult(intent, CRMDETAILVIEW)
                    }
                } else {
                    // On the feedback form's Email field, tapping the choice that is already
                    // selected returns at once, so that choice cannot be unselected.
                    if (recordValue!!.field.baseForm!!.isFeedbackForm && recordValue!!.field.fieldName ==
                        "Email" &&
                        searchedSelectedChoices != null &&
                        adapLookUp!!.getItem(position - 1) != null &&
                        searchedSelectedChoices!!.getKey() == adapLookUp!!.getItem(position - 1)!!.key
                    ) {
                        return@OnItemClickListener
                    }
                    if (recordValue!!.field.type === ZCFieldType.USERS) {
                        recordValue!!.searchString = ""
                        recordValue!!.choiceAfterCancelSearchIntegField =
                            recordValue!!.getChoiceObtainedInMeta()
                    }
                    // After toggleChecked, searchedSelectedChoices is read as the new selection,
                    // and null means nothing is selected. The title and the "other" text box
                    // follow from it.
                    adapLookUp!!.toggleChecked(position - 1)
                    if (searchedSelectedChoices != null) {
                        titleTextView!!.text =
                            searchedSelectedChoices!!.getDisplayValue()
                        if (searchedSelectedChoices!!.getKey() == ZCRecordValue.allowOtherChoiceKey) {
                            otherChoiceValueLayout?.visibility = View.VISIBLE
                        } else {
                            otherChoiceValueLayout?.visibility = View.GONE
                            otherChoiceValueEditText?.setText("")
                        }
                    } else {
                        otherChoiceValueLayout?.visibility = View.GONE
                        otherChoiceValueEditText?.setText("")
                        if (intent.getBooleanExtra("ISFEEDBACK", false)) {
                            titleTextView!!.text = getString(R.string.noselectedapplication_in_lookupspinneractivity)
                        } else {
                            titleTextView!!.text = ""
                        }
                    }
                    // The result intent carries no data: the selection and the "other" text are
                    // written onto recordValue, and the caller reads them from there. The "other"
                    // text is stored only when the "other" choice is selected and is set to null
                    // otherwise.
                    val resultIntent = Intent()
                    if(searchedSelectedChoices != null &&
                        searchedSelectedChoices!!.getKey() == ZCRecordValue.allowOtherChoiceKey){
                        recordValue?.setChoiceValue(searchedSelectedChoices)
                        recordValue?.setOtherChoiceValue(otherChoiceValueEditText!!.text.toString())
                    } else {
                        recordValue?.setChoiceValue(searchedSelectedChoices)
                        recordValue?.setOtherChoiceValue(null)
                    }
                    val imm =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(editTxtLookUp!!.windowToken, 0)
                    setResult(Activity.RESULT_OK, resultIntent)
                    // A fetch still in progress is cancelled before finishing so it does not keep
                    // running after the selection is made.
                    if (lookUpTask != null && lookUpTask!!.getStatus() !== AsyncTask.Status.FINISHED)
                        lookUpTask?.cancel(true)
                    finish()
                }
            }
        }
        // With an active search string, any running search is cancelled and the list goes back to
        // the choices obtained in metadata, using the property that matches the field type. The
        // loading footer is re-added while not all choices are loaded. Without a search string the
        // search was an in-memory filter, so only the full recordValue.choices list is restored.
        cancelSearchLayout?.setOnClickListener(View.OnClickListener {
            if (recordValue!!.searchString.isNotEmpty()) {
                if (lookUpTask != null && lookUpTask!!.getStatus() !== AsyncTask.Status.FINISHED)
                    lookUpTask!!.cancel(true)
                if (!recordValue!!.field.isLookup) {
                    recordValue!!.searchString = ""
                    recordValue!!.choiceAfterCancelSearchIntegField = recordValue!!.getChoiceObtainedInMeta()
                    zcChoices = recordValue!!.choices
                    adapLookUp!!.setZCChoicesAndSelChoice(zcChoices, searchedSelectedChoices)
                    adapLookUp!!.notifyDataSetChanged()
                    if (!recordValue!!.isLastReachedForChoices) {
                        if (listLookUp!!.footerViewsCount == 0) {
                            listLookUp!!.addFooterView(footer)
                            listLookUp!!.setOnScrollListener(this)
                        }
                    }
                } else {
                    recordValue!!.searchString = ""
                    if (recordValue!!.field.type === ZCFieldType.INTEGRATION) {
                        if (isIntegrationFieldHasOnlyOneCombinedField) {
                            combinedFieldsForIntegration!![0].searchValue = ""
                        }
                        recordValue!!.choiceAfterCancelSearchIntegField = recordValue!!.getChoiceObtainedInMeta()
                    } else {
                        recordValue!!.choiceAfterCancelSearch = recordValue!!.getChoiceObtainedInMeta()
                    }
                    zcChoices = recordValue!!.choices
                    adapLookUp!!.setZCChoicesAndSelChoice(zcChoices, searchedSelectedChoices)
                    adapLookUp!!.notifyDataSetChanged()
                    if (!recordValue!!.isLastReachedForChoices) {
                        if (listLookUp!!.footerViewsCount == 0) {
                            listLookUp!!.addFooterView(footer)
                            listLookUp!!.setOnScrollListener(this)
                        }
                    }
                }
            } else {
                if (recordValue!!.field.isLookup && recordValue!!.field.type !== ZCFieldType.INTEGRATION) {
                    recordValue!!.choiceAfterCancelSearchInline =
                        recordValue!!.getChoiceObtainedInMeta()
                    zcChoices = recordValue!!.choices
                    adapLookUp!!.setZCChoicesAndSelChoice(zcChoices, searchedSelectedChoices)
                    adapLookUp!!.notifyDataSetChanged()
                } else {
                    zcChoices = recordValue!!.choices
                    adapLookUp!!.setZCChoicesAndSelChoice(zcChoices, searchedSelectedChoices)
                    adapLookUp!!.notifyDataSetChanged()
                }
            }
            searchString = ""
            noChoiceAvailableLayout!!.visibility = View.GONE
            isSearchInListViewFocused = false
            cancelSearchLayout!!.visibility = View.GONE
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editTxtLookUp!!.windowToken, 0)
            // The flag has to be set before setText(""), because setText fires onTextChanged
            // synchronously and the flag is what stops that empty text from starting a search.
            isTextChangedFromCancelSearch = true
            editTxtLookUp!!.setText("")
            editTxtLookUp!!.setHintTextColor(resources.getColor(R.color.search_color))
            editTxtLookUp!!.gravity = Gravity.CENTER
            editTxtLookUp!!.clearFocus()
            if (isAddNewEntriesAllowed) {
                if (softKeyboardHandledLinearLayout != null) {
                    softKeyboardHandledLinearLayout!!.setPadding(
                        0, 0, 0,
                        (48 * resources.displayMetrics.density).toInt()
                    )
                    // The keyboard-aware layout is told the keyboard is hidden, because hiding it
                    // from code here does not go through its own detection first.
                    softKeyboardHandledLinearLayout!!.isKeyboardShown = false
                }
                if (lookUpAddLayoutFooter != null) {
                    val handler = Handler()
                    handler.postDelayed(
                        {
                            if (lookUpAddLayoutFooter != null && softKeyboardHandledLinearLayout != null) {
                                if (softKeyboardHandledLinearLayout!!.paddingBottom != 0) {
                                    lookUpAddLayoutFooter!!.visibility = View.VISIBLE
                                }
                            }
                        }, 300
                    )
                }
            }
        })
        // The check is posted so it runs after the focus change has settled. A focus loss while a
        // search is in progress pulls the focus back into the box.
        editTxtLookUp!!.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                listLookUp!!.post {
                    if (hasFocus) {
                        isSearchInListViewFocused = true
                    }
                    if (!hasFocus && isSearchInListViewFocused == true) {
                        editTxtLookUp!!.requestFocus()
                    }
                }
                if (hasFocus) {
                    editTxtLookUp?.setHintTextColor(resources.getColor(R.color.search_hint_color))
                    editTxtLookUp?.gravity = Gravity.CENTER or Gravity.LEFT
                    cancelSearchLayout?.visibility = View.VISIBLE
                }
            }
        // Pressing the search key only closes the keyboard and puts the footer back, since
        // searching already happens while typing. Returning true consumes the action.
        editTxtLookUp!!.setOnEditorActionListener { _, _, _ ->
            isSearchInListViewFocused = false
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editTxtLookUp!!.windowToken, 0)
            editTxtLookUp?.clearFocus()
            if (isAddNewEntriesAllowed) {
                softKeyboardHandledLinearLayout?.setPadding(
                    0, 0, 0,
                    (48 * resources.displayMetrics.density).toInt()
                )
                if (lookUpAddLayoutFooter != null) {
                    val handler = Handler()
                    handler.postDelayed(
                        {
                            if (lookUpAddLayoutFooter != null && softKeyboardHandledLinearLayout != null) {
                                if (softKeyboardHandledLinearLayout?.paddingBottom != 0) {
                                    lookUpAddLayoutFooter?.visibility = View.VISIBLE
                                }
                            }
                        }, 300
                    )
                }
            }
            true
        }
        editTxtLookUp!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Handles three cases. A change caused by cancel-search only dismisses the progress
            // bar, and not for integration fields. Text equal to the current non-empty search does
            // nothing. Any other text cancels the running task, copies the text into the single
            // combined field when there is one, and searches.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (isTextChangedFromCancelSearch) {
                    isTextChangedFromCancelSearch = false
                    if (progressBarId != -1 && recordValue!!.field.type !== ZCFieldType.INTEGRATION) {
                        val progressBarLayout =
                            findViewById<RelativeLayout>(progressBarId)
                        ZCBaseUtil.dismissProgressBar(progressBarLayout)
                    }
                } else if (recordValue!!.searchString.isNotEmpty() &&
                    recordValue!!.searchString == s.toString()) {
                    // Text matches the current search; nothing to search again.
                } else {
                    val tempValue = "" + s
                    if (lookUpTask != null &&
                        lookUpTask!!.status !== AsyncTask.Status.FINISHED) {
                        lookUpTask!!.cancel(true)
                    }
                    if (recordValue!!.field.type === ZCFieldType.INTEGRATION &&
                        isIntegrationFieldHasOnlyOneCombinedField) {
                        combinedFieldsForIntegration!![0].searchValue = tempValue
                    }
                    performSearchChoiceAction()
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        item.getItemId()
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }


    override fun onAsyncTaskFinished(state: Int, exception: ZCException?) {}
    /**
     * The state parameter is overwritten with this.state, because doInBackground may have moved
     * the job on, for example from filter choices to report search.
     */
    override fun onPostExecute(state: Int) {
        var state = state
        state = this.state
        // A load-more rebuilds the adapter over the grown list and scrolls back to the row
        // recorded in onScroll.
        if (state == LOOKUP_LOAD_MORE_CHOICES) {
            adapLookUp = SingleSelectChoiceAdapter(
                this,
                zcChoices,
                searchedSelectedChoices,
                formLayoutType,
                hideSelection
            )
            listLookUp!!.adapter = adapLookUp
            listLookUp!!.setSelection(currentListSelection)
        }
        else if (state == LOOKUP_SEARCH_IN_REPORT) {
            val toolbar = findViewById<Toolbar>(R.id.toolBar)
            val doneActionLayout = toolbar.findViewById<RelativeLayout>(R.id.doneActionLayout)
            // A report search shows the list with a 45 dp top margin on the empty/progress layout,
            // or hides the list and shows the empty layout when nothing came back.
            if (zcChoices.size > 0) {
                noChoiceAvailableLayout?.visibility = View.GONE
                val actualChoiceLayout =
                    findViewById<View>(R.id.layoutForListViewLookUpSingleSelect)
                actualChoiceLayout.visibility = View.VISIBLE
                adapLookUp = SingleSelectChoiceAdapter(
                    this,
                    zcChoices,
                    searchedSelectedChoices,
                    formLayoutType,
                    hideSelection
                )
                listLookUp!!.adapter = adapLookUp
                val emptyChoicesInfo_And_ProgressBarLayout =
                    findViewById<View>(R.id.emptyChoicesInfo_And_ProgressBarLayout)
                val mLayoutParams =
                    emptyChoicesInfo_And_ProgressBarLayout.layoutParams as ViewGroup.MarginLayoutParams
                mLayoutParams.topMargin = (45 * resources.displayMetrics.density).toInt()
                searchHeaderLayout!!.visibility = View.VISIBLE
            } else {
                noChoiceAvailableLayout!!.visibility = View.VISIBLE
                val actualChoiceLayout =
                    findViewById<View>(R.id.layoutForListViewLookUpSingleSelect)
                actualChoiceLayout.visibility = View.GONE
            }
            // An empty result while a search or integration criteria is active keeps the list and
            // header visible, so the search can still be changed or cancelled. With fewer than 50
            // rows the footer is dropped.
            if (zcChoices.size == 0 && (recordValue!!.searchString.isNotEmpty() ||
                        recordValue!!.field.type === ZCFieldType.INTEGRATION && getSearchCount() > 0)) {
                adapLookUp = SingleSelectChoiceAdapter(
                    this,
                    zcChoices,
                    searchedSelectedChoices,
                    formLayoutType,
                    hideSelection
                )
                listLookUp!!.adapter = adapLookUp
                val emptyChoicesInfo_And_ProgressBarLayout = findViewById<View>(
                    R.id.emptyChoicesInfo_And_ProgressBarLayout)
                val mLayoutParams =
                    emptyChoicesInfo_And_ProgressBarLayout.layoutParams as ViewGroup.MarginLayoutParams
                mLayoutParams.topMargin = (45 * resources.displayMetrics.density).toInt()

                val actualChoiceLayout =
                    findViewById<View>(R.id.layoutForListViewLookUpSingleSelect)
                actualChoiceLayout.visibility = View.VISIBLE
                searchHeaderLayout!!.visibility = View.VISIBLE
                if (adapLookUp!!.count < LOOKUP_CHOICE_THRESHOLD) {
                    listLookUp!!.removeFooterView(footer)
                    listLookUp!!.setOnScrollListener(null)
                }
            }
            if (recordValue!!.searchString.isNotEmpty()) {
                editTxtLookUp!!.setText(recordValue!!.searchString)
            }
        } else if (state == ACTION_FOR_LOOKUP_SEARCH) {
            // A lookup search updates the adapter in place and relabels the results using the
            // activity's searchString. The footer and scroll listener are removed when fewer than
            // 50 rows came back.
            if (recordValue?.searchString != null) {
                val searchResultTextView = searchHeaderLayout!!.findViewById<TextView>(R.id.searchResultTextView)
                searchResultTextView.text = "${resources.getString(R.string.ui_label_searchresultsfor)}"
                val searchResultValue =
                    searchHeaderLayout!!.findViewById<TextView>(R.id.searchResultValue)
                searchResultValue.text = " \"$searchString\""
            }
            if (zcChoices.size == 0) {
                noChoiceAvailableLayout!!.visibility = View.VISIBLE
            } else {
                noChoiceAvailableLayout!!.visibility = View.GONE
            }
            adapLookUp!!.setZCChoicesAndSelChoice(zcChoices, searchedSelectedChoices)
            adapLookUp!!.notifyDataSetChanged()
            if (adapLookUp!!.count < LOOKUP_CHOICE_THRESHOLD) {
                listLookUp!!.removeFooterView(footer)
                listLookUp!!.setOnScrollListener(null)
            }
            if (editTxtLookUp!!.text.isNotEmpty()) {
                editTxtLookUp!!.gravity = Gravity.CENTER or Gravity.LEFT
            }
        }
        // Whatever job ran, the footer and scroll listener end up matching
        // isLoadMoreRequiredForChoices. Loading is switched back on, because onScroll turns it off
        // for paging.
        if (recordValue?.isLoadMoreRequiredForChoices == true) {
            if (listLookUp!!.footerViewsCount == 0) {
                listLookUp!!.addFooterView(footer)
                listLookUp!!.setOnScrollListener(this)
            }
        } else {
            listLookUp!!.removeFooterView(footer)
            listLookUp!!.setOnScrollListener(null)
        }
        ZCBaseUtil.setShowLoading(true)
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
    /**
     * Paging starts when the last row is visible, no task is running and more choices are
     * available. With 52 rows (header, 50 choices, footer), first visible 45 and 7 visible, 45 + 7
     * = 52 triggers a load.
     */
    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        currentListSelection = firstVisibleItem
        if (firstVisibleItem + visibleItemCount == totalItemCount &&
            (lookUpTask == null || lookUpTask!!.status === AsyncTask.Status.FINISHED) &&
            recordValue!!.isLoadMoreRequiredForChoices
        ) {
            lookUpTask = ZCAsyncTask<Any?>(this)
            ZCBaseUtil.setShowLoading(false)
            showCrouton = true
            state = LOOKUP_LOAD_MORE_CHOICES
            lookUpTask!!.execute()
        }
    }

    override fun getContext(): Context = this

    /** The progress bar and error page are looked up in the whole screen. */
    override fun getContentView(): View? = null

    private var showCrouton = false
    override fun getShowCrouton(): Boolean = false

    override fun doInBackground() {}
    /**
     * Dispatches on this.state and leaves its results in zcChoices for onPostExecute. The filter
     * and header-search stages reassign this.state so that onPostExecute runs the following
     * stage's UI update.
     */
    override suspend fun doInBackground(
        state: Int,
        helper: ZCAsyncTaskHelper
    ){
        var state = state
        state = this.state
        if (state == LOOKUP_LOAD_MORE_CHOICES) {
            recordValue!!.loadMoreChoices(false, ZCBaseUtil.isNetworkAvailable(context))
            zcChoices = recordValue!!.choices
        } else if (state == LOOKUP_FILTER_CHOICES) {
            // The filter field's subform row position is set before the form's formula input
            // handler runs for that field. recordValue.choices is then read and the filtered-fetch
            // flag cleared, so the fetch is not repeated.
            if (lookupFilterField != null) {
                val baseForm = lookupFilterField!!.baseForm
                val baseSubFormField = lookupFilterField!!.baseForm!!.baseSubFormField!!
                baseSubFormField.subFormEntryPosition = recordValue!!.subFormRecordEntryPosition
                baseForm!!.onUserInputForSubFormFieldForFormula(lookupFilterField!!, false, false, false)
            }
            zcChoices = recordValue!!.choices
            recordValue!!.isNeedToFetchFilteredChoices = false
            this.state = LOOKUP_SEARCH_IN_REPORT
        } else if (state == LOOKUP_SEARCH_IN_REPORT) {
            // With no choices held, the loading-started flag is reset so loadChoices runs again.
            // Otherwise the flag stops choices from being loaded a second time.
            if (recordValue!!.choices.size == 0) {
                recordValue!!.isLookupLoadingStarted = false
            }
            if (!recordValue!!.isLookupLoadingStarted) {
                recordValue!!.loadChoices(false, ZCBaseUtil.isNetworkAvailable(context))
                recordValue!!.isLookupLoadingStarted = true
            }
            zcChoices = recordValue!!.choices
        } else if (state == ACTION_FOR_LOOKUP_SEARCH) {
            var listChoices: List<ZCChoice>? = ArrayList()
            // An empty search on a non-integration field that has an offline lookup table reloads
            // from metadata when online and from local data when offline. Every other search goes
            // through loadChoices with the current network state.
            if (recordValue!!.searchString.isEmpty() &&
                ZCOfflineUtil.isLookupTableAvailable(recordValue!!.field.baseForm!!,recordValue!!.field) &&
                recordValue!!.field.type !== ZCFieldType.INTEGRATION) {
                if (ZCBaseUtil.isNetworkAvailable(context)) {
                    recordValue!!.clearChoicesForSearch()
                    listChoices = recordValue!!.getChoiceObtainedInMeta()
                } else {
                    listChoices = recordValue!!.loadChoices(true, false)
                }
            } else {
                listChoices = recordValue!!.loadChoices(true, ZCBaseUtil.isNetworkAvailable(context))
            }
            // A cancelled search returns here, before its results are applied to recordValue.
            if (helper.isCancelled) {
                return
            }
            recordValue!!.actionsToDoneAfterLoadChoices(listChoices)
            zcChoices = recordValue!!.choices
        } else if (state == LOOKUP_SEARCH_IN_HEADER) {
            val data = recordValue!!.choicesWithSameReference
            (zcChoices as MutableList).clear()
            val strResults: MutableList<ZCChoice> = ArrayList()
            val searchString =
                stripDiacriticasForNormalizedString(recordValue!!.searchString)
                    .lowercase(Locale.getDefault())
            for (c in data) {
                val name = stripDiacriticasForNormalizedString(c.value).lowercase(Locale.getDefault())
                if (name.contains(searchString)) strResults.add(c)
            }
            zcChoices = strResults
            recordValue!!.searchString = ""
            this.state = ACTION_FOR_LOOKUP_SEARCH
        }
    }

    /**
     * Four outcomes are handled. An OK from INTENT_ACTIVITY_CODE reruns the lookup search, and a
     * cancel from it only refreshes the list. An OK from the CRM detail view closes this screen
     * with OK. An OK from the integration search screen reruns the search when any criteria is set
     * and otherwise restores the metadata choices.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK &&
            requestCode == INTENT_ACTIVITY_CODE) {
            listLookUp!!.removeFooterView(footer)
            lookUpTask = ZCAsyncTask<Any?>(this)
            state = ACTION_FOR_LOOKUP_SEARCH
            lookUpTask!!.execute()
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == INTENT_ACTIVITY_CODE) {
            adapLookUp!!.notifyDataSetChanged()
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == CRMDETAILVIEW) {
            setResult(Activity.RESULT_OK)
            finish()
        } else if (resultCode == Activity.RESULT_OK && requestCode == INTEGRATION_SEARCH_ACTIVITY) {
            // The badge is refreshed first, because the search screen may have changed the
            // combined fields' search values.
            setSearchCountLayout()
            if (getSearchCount() > 0) {
                listLookUp!!.removeFooterView(footer)
                recordValue!!.clearChoices()
                noChoiceAvailableLayout!!.visibility = View.GONE
                lookUpTask = ZCAsyncTask<Any?>(this)
                state = ACTION_FOR_LOOKUP_SEARCH
                if (progressBarId != -1) {
                    ZCBaseUtil.setLoaderType(ACTION_FOR_LOOKUP_SEARCH)
                    val progressBarLayout =
                        findViewById<RelativeLayout>(progressBarId)
                    ZCBaseUtil.showProgressBar(this@SingleSelectChoiceActivity, progressBarLayout)
                }
                lookUpTask!!.execute()
                adapLookUp!!.clear()
            } else {
                recordValue!!.choiceAfterCancelSearchIntegField =
                    recordValue!!.getChoiceObtainedInMeta()
                zcChoices = recordValue!!.choices
                adapLookUp!!.setZCChoicesAndSelChoice(zcChoices, searchedSelectedChoices)
                adapLookUp!!.notifyDataSetChanged()
                if (!recordValue!!.isLastReachedForChoices) {
                    if (listLookUp!!.footerViewsCount == 0) {
                        listLookUp!!.addFooterView(footer)
                        listLookUp!!.setOnScrollListener(this)
                    }
                }
                if (zcChoices.size > 0) {
                    noChoiceAvailableLayout!!.visibility = View.GONE
                } else {
                    noChoiceAvailableLayout!!.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * The badge shows how many combined fields have a non-empty search value; with 2 of 3 filled
     * it reads "2". It is hidden when the count is 0.
     */
    fun setSearchCountLayout() {
        val searchCount = getSearchCount()
        if (searchCount > 0) {
            searchCountTextView!!.text = "$searchCount"
            searchCountTextView!!.visibility = View.VISIBLE
        } else {
            searchCountTextView!!.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Loads recordValue from the "choiceValue" user object. When the stored selection is the
     * "other" choice and has text, the selection is replaced by the element of recordValue.choices
     * that has the same key.
     */
    private fun getSelectedChoice(): ZCChoice? {
        recordValue = ZCBaseUtil.getUserObject("choiceValue") as ZCRecordValue
        searchedSelectedChoices = recordValue!!.choiceValue
        if (searchedSelectedChoices != null &&
            recordValue!!.isAllowotherchoice &&
            searchedSelectedChoices!!.getKey() == ZCRecordValue.allowOtherChoiceKey &&
            recordValue!!.otherChoiceValue != null) {
            zcChoices = recordValue!!.choices
            for (i in zcChoices.indices) {
                if (zcChoices[i].getKey() == ZCRecordValue.allowOtherChoiceKey) {
                    searchedSelectedChoices = zcChoices[i]
                    break
                }
            }
        }
        return searchedSelectedChoices
    }

    private fun setListenerForToolbarButtons(toolbar: Toolbar?) {
        if (toolbar != null) {
            val backCancelActionLayout =
                toolbar.findViewById<RelativeLayout>(R.id.backCancelActionLayout)
            val backCancelActionTextView: ZCCustomTextView =
                backCancelActionLayout.findViewById(R.id.backCancelActionTextView)
            // Hides the keyboard before running the back actions.
            backCancelActionLayout.setOnClickListener(View.OnClickListener {
                val imm =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(editTxtLookUp!!.windowToken, 0)
                onBackPressedActions()
            })
        }
    }

    /**
     * Cancels any unfinished task, and for USERS fields resets the search back to the metadata
     * choices. It leaves through the normal back handling without setting a result.
     */
    fun onBackPressedActions() {
        if (lookUpTask != null && lookUpTask!!.status !== AsyncTask.Status.FINISHED) lookUpTask!!.cancel(
            true
        )
        if (recordValue!!.field.type === ZCFieldType.USERS) {
            recordValue!!.searchString = ""
            recordValue!!.choiceAfterCancelSearchIntegField = recordValue!!.getChoiceObtainedInMeta()
        }
        super.onBackPressed()
    }

    /**
     * When a search is active, the first back press cancels the search through the cancel button's
     * own listener, and a second press leaves the screen.
     */
    override fun onBackPressed() {
        if (cancelSearchLayout != null && cancelSearchLayout!!.visibility == View.VISIBLE) {
            cancelSearchLayout!!.callOnClick()
            return
        }
        onBackPressedActions()
    }

    /**
     * Called from the text watcher on every effective change. It either filters in memory and
     * returns, ignores the keystroke, or stores the text on recordValue and schedules a background
     * search after a delay.
     */
    fun performSearchChoiceAction() {
        searchString = editTxtLookUp!!.text.toString()
        // Filter in memory only when every choice is loaded and the list is small enough
        if (!isCRM && recordValue!!.field.type !== ZCFieldType.INTEGRATION &&
            recordValue!!.isLastReachedForChoices &&
            !recordValue!!.field.isChoiceListContainsAccentChar &&
            recordValue!!.choicesWithSameReference.size <= LOOKUP_SEARCH_CHOICE_COUNT_RESTRICT
        ) {
            // Only the search text is stripped of diacritics here, not the choice values. The
            // guard above allows this path only when the field's choice list has no accented
            // characters.
            val strResults: MutableList<ZCChoice> = ArrayList()
            val lowerSearchString =
                stripDiacriticasForNormalizedString(searchString).lowercase(Locale.getDefault())
            for (c in recordValue!!.choicesWithSameReference) {
                val name = c.value.lowercase(Locale.getDefault())
                if (name.contains(lowerSearchString)) strResults.add(c)
            }
            adapLookUp!!.setZCChoicesAndSelChoice(strResults, searchedSelectedChoices)
            adapLookUp!!.notifyDataSetChanged()
            editTxtLookUp!!.gravity = Gravity.CENTER or Gravity.LEFT
            if (strResults.size == 0) {
                noChoiceAvailableLayout!!.visibility = View.VISIBLE
            } else {
                noChoiceAvailableLayout!!.visibility = View.GONE
            }
            val searchResultTextView = searchHeaderLayout!!.findViewById<TextView>(R.id.searchResultTextView)
            searchResultTextView.text = "${this@SingleSelectChoiceActivity.resources.getString(R.string.ui_label_searchresultsfor)}"
            val searchResultValue =
                searchHeaderLayout!!.findViewById<TextView>(R.id.searchResultValue)
            searchResultValue.text = " \"$searchString\""
            return
        }
        // For CRM and integration fields a single character is not searched. The first character
        // typed returns without a search. If a search was already active, for example when
        // deleting "ab" down to "a", it is replaced by an empty search.
        if ((isCRM || recordValue!!.field.type === ZCFieldType.INTEGRATION) &&
            searchString.length == 1
        ) {
            if (recordValue!!.searchString.isEmpty()) {
                searchString = ""
                return
            }
            if (recordValue!!.searchString.length >= 1) {
                searchString = ""
            }
        }
        listLookUp!!.removeFooterView(footer)
        recordValue!!.searchString = searchString
        if (recordValue!!.field.type === ZCFieldType.INTEGRATION &&
            isIntegrationFieldHasOnlyOneCombinedField
        ) {
            combinedFieldsForIntegration!![0].searchValue = searchString
        }
        lookUpTask = ZCAsyncTask<Any?>(this)
        // When all choices are loaded but they contain accents or number more than 6000, the
        // search runs in memory in the background as LOOKUP_SEARCH_IN_HEADER. Otherwise it runs as
        // ACTION_FOR_LOOKUP_SEARCH through loadChoices.
        if (recordValue!!.isLastReachedForChoices &&
            (recordValue!!.field.isChoiceListContainsAccentChar ||
                    recordValue!!.choices.size > LOOKUP_SEARCH_CHOICE_COUNT_RESTRICT)
        ) {
            recordValue!!.lastReachedForChoicesInSearch = true
            state = LOOKUP_SEARCH_IN_HEADER
        } else {
            state = ACTION_FOR_LOOKUP_SEARCH
        }
        val zcTask: ZCAsyncTask<*> = lookUpTask as ZCAsyncTask<*>
        if (progressBarId != -1) {
            ZCBaseUtil.setLoaderType(ACTION_FOR_LOOKUP_SEARCH)
            val progressBarLayout =
                findViewById<RelativeLayout>(progressBarId)
            ZCBaseUtil.showProgressBar(this@SingleSelectChoiceActivity, progressBarLayout)
        }
        // The task starts 1000 ms after the keystroke. The next keystroke cancels lookUpTask while
        // it is still pending, so only the last text typed within the delay is searched.
        Handler().postDelayed({
            if (zcTask.isCancelled) return@postDelayed
            try {
                // The thread pool lets a search run alongside other tasks. If the pool rejects it,
                // the task falls back to execute() and an analytics event records the action name,
                // error message and module.
                zcTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            } catch (e: RejectedExecutionException) {
                zcTask.execute()
                val errAE = HashMap<String, String>(2)
                errAE.put("Action Name",
                    "Lookup Async Task Rejected")
                errAE.put("Error Message",
                    e.message ?: "")
                errAE.put("Module",
                    "Form")
                ZOHOCreator.addJAnalyticsEvent(12006,
                    errAE)
            }
        }, SEARCH_TIME_DELAY)

        // The empty layout and the current rows are cleared while the search is pending, and the
        // label already shows the new text.
        noChoiceAvailableLayout!!.visibility = View.GONE
        adapLookUp!!.clear()
        val searchResultTextView =
            searchHeaderLayout!!.findViewById<TextView>(R.id.searchResultTextView)
        searchResultTextView.text = "${resources.getString(R.string.ui_label_searchresultsfor)}"
        val searchResultValue =
            searchHeaderLayout!!.findViewById<TextView>(R.id.searchResultValue)
        searchResultValue.text = " \"$searchString\""
    }

    /**
     * Shared by the header search and the in-memory filter so that search text and choice values
     * are compared without accents.
     */
    fun stripDiacriticasForNormalizedString(stringWithDiacriticas: String): String {
        var stringWithDiacriticas = stringWithDiacriticas
        // NFD splits an accented letter into base letter plus combining mark, and the regex then
        // drops the marks: "é" becomes "e" + U+0301, then "e". Input that is already NFD, which
        // includes all plain ASCII text, is not normalized again before the marks are dropped.
        if (!Normalizer.isNormalized(stringWithDiacriticas, Normalizer.Form.NFD)) {
            stringWithDiacriticas = Normalizer.normalize(stringWithDiacriticas, Normalizer.Form.NFD)
        }
        stringWithDiacriticas = Regex("\\p{InCombiningDiacriticalMarks}+").replace(stringWithDiacriticas, "")
        return stringWithDiacriticas
    }

    /**
     * Counts combined fields whose search value is non-null and non-empty. It returns 0 when the
     * field has no combined fields.
     */
    fun getSearchCount(): Int {
        var searchCount = 0
        if (combinedFieldsForIntegration != null) {
            for (v in combinedFieldsForIntegration!!) {
                if (v.searchValue != null && v.searchValue!!.isNotEmpty()) {
                    searchCount++
                }
            }
        }
        return searchCount
    }

    /**
     * False when there are no combined fields or when there are two or more.
     */
    fun isIntegrationFieldHasOnlyOneCombinedField(): Boolean {
        return combinedFieldsForIntegration != null && combinedFieldsForIntegration!!.size == 1
    }

    /**
     * Sets every combined field's search value to null, so getSearchCount is 0 right after this
     * call.
     */
    fun removeCombinedFieldsSearchValue() {
        if (combinedFieldsForIntegration != null) {
            for (v in combinedFieldsForIntegration!!) {
                v.searchValue = null
            }
        }
    }

    override fun onPostExecute() {}

    /**
     * The first four are request codes told apart in onActivityResult, and the next five are job
     * ids for the state field. 50 rows is the minimum below which the loading footer is dropped
     * after a search. 6000 is the largest choice count filtered in memory on the UI thread, and
     * 1000 ms is the delay before a typed search starts.
     */
    companion object {
        private const val LOOKUP_NEW_ENTRY_CODE = 8
        private const val INTENT_ACTIVITY_CODE = 11
        private const val CRMDETAILVIEW = 12
        private const val INTEGRATION_SEARCH_ACTIVITY = 13
        private const val ACTION_FOR_LOOKUP_SEARCH = 998
        private const val LOOKUP_SEARCH_IN_REPORT = 997
        private const val LOOKUP_SEARCH_IN_HEADER = 996
        private const val LOOKUP_LOAD_MORE_CHOICES = 999
        private const val LOOKUP_FILTER_CHOICES = 994
        private const val LOOKUP_CHOICE_THRESHOLD = 50
        private const val LOOKUP_SEARCH_CHOICE_COUNT_RESTRICT = 6000
        private const val SEARCH_TIME_DELAY = 1000L
    }
}
