/*
 * Shows a bottom sheet where the user picks one choice for a form field's record value, with
 * search, paged loading, a free-text "other" choice and, for lookups that allow it, a shortcut to
 * add a new entry. onCreateView binds the views, then either shows the choices already cached on
 * recordValue or starts a ZCAsyncTask. The suspend doInBackground fills recordValue and zcChoices,
 * and onPostExecute then rebuilds the adapter, the search bar, the empty-state layout and the
 * load-more footer. Both methods branch on the shared state field, so it must be set before each
 * execute(). A pick is written back to recordValue at once, and onDismiss reports to the owning
 * FormFragment or ConnectionFormFragment.
 */
package com.zoho.creator.ui.form

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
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
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RelativeLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.form.CombinedFieldForIntegration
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
import com.zoho.creator.ui.base.SoftKeyboardHandledLinearLayout
import com.zoho.creator.ui.base.ZCAsyncTask
import com.zoho.creator.ui.base.ZCAsyncTaskHelper
import com.zoho.creator.ui.base.ZCAsyncTaskInterface
import com.zoho.creator.ui.base.ZCBaseUtil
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
 * The class passes itself as the task interface to each ZCAsyncTask it creates and as the list's
 * scroll listener. Only the taskId overloads of doInBackground and onPostExecute hold work; the
 * no-argument ones are empty.
 */
class SingleSelectBottomSheetFragment : BottomSheetDialogFragment, ZCTaskInvokerExtended, AbsListView.OnScrollListener, ZCAsyncTaskInterface {

    /**
     * Assigned in onCreateDialog. The lookup add icon cancels the sheet through it, so it must be
     * initialised before that click can happen.
     */
    lateinit var bottomSheetDialog: Dialog
    /**
     * Assigned first thing in onCreateView. getContentView returns it, progress bars are found
     * inside it, and the dialog's show listener measures it.
     */
    private lateinit var fragmentView: View

    /**
     * Set from activity!! in onCreateView. Adapters, the input method service and theme colours
     * all read it, so those paths throw if they run before the view exists.
     */
    private var mActivity: Activity? = null
    private var bottomSheet: FrameLayout? = null
    /**
     * Stays null until the dialog's show listener finds the design_bottom_sheet view. The focus
     * listeners use ?. on it, so focusing a field before then does nothing.
     */
    private var behavior: BottomSheetBehavior<*>? = null
    private var contentLayout: RelativeLayout? = null
    var searchEditText: ZCCustomEditText? = null
        private set
    private var searchLayout: LinearLayout? = null
    private var cancelSearchIcon: ZCCustomTextView? = null
    private var lookupAddIcon: ZCCustomTextView? = null
    var noChoiceAvailableLayout: LinearLayout? = null
        private set
    private var bottomSheetListView: BottomSheetChoiceListView? = null
    private var cancelSheetTextView: ZCCustomTextView? = null
    /**
     * The next four views live in otherChoiceFooterLayout. That layout is inflated on its own and
     * is attached to the list as a footer only while the other choice is selected.
     */
    private var otherChoiceLayout: LinearLayout? = null
    var otherChoiceValueEditText: ZCCustomEditText? = null
        private set
    private var cancelOtherIcon: ZCCustomTextView? = null
    private var otherRadioButton: RadioButton? = null
    /**
     * Display density from onCreateView. It turns dp values such as offset and the tooltip
     * elevation into pixels.
     */
    private var scale: Float = 0f
    private var titleTextView: ZCCustomTextView? = null
    private var softKeyboardHandledLinearLayout: SoftKeyboardHandledLinearLayout? = null
    private var otherChoiceFooterLayout: LinearLayout? = null
    /**
     * Load-more footer. It is added together with this fragment as scroll listener and removed
     * together with clearing that listener, so its presence marks that more pages may be
     * requested.
     */
    private var footer: RelativeLayout? = null

    /**
     * The list the sheet currently shows. Several paths replace it with recordValue.choices or
     * with a filtered list, and the getter selectedChoice can reassign it too.
     */
    var zcChoices: MutableList<ZCChoice> = ArrayList()

    private var singleSelectAdapter: SingleSelectAdapter? = null
    private var selChoice: ZCChoice? = null
    private var isAllowChoice = false
    /**
     * Search box text captured by performSearchChoiceAction. For integration or CRM searches it is
     * blanked when the text is a single character.
     */
    private var searchString = ""
    /**
     * Peek height in dp. With a density of 2.0 the sheet peeks at 1000 px, and the list area is
     * measured against that height.
     */
    private var offset = 500
    var progressBarLayout: RelativeLayout? = null
        private set
    /**
     * First visible position, updated on every scroll. After a load-more page the new adapter is
     * scrolled back to it, so the list does not jump to the top.
     */
    private var currentListSelection = 0

    /**
     * System font scale, read with a default of 1 when the setting is absent.
     */
    private var activityFontScale = 0f
    var fragment: ZCFragment? = null
        private set
    var recordValue: ZCRecordValue? = null
        private set
    private var field: ZCField? = null
    private var fieldType: ZCFieldType? = null
    private var lookupFilterField: ZCField? = null
    /**
     * The single task reference. Each new load, search or page replaces it. Typing and dismissal
     * cancel it while it is unfinished, and onScroll starts a page only when it is null or
     * finished.
     */
    var lookUpTask: ZCAsyncTask<Any>? = null
        private set

    // Task state: 993 connection options, 994 filtered subform lookup, 996 local search,
    // 997 initial load, 998 search, 999 load more
    private var state = 0
    /**
     * The three lateinit connection members are set only by the connection constructor. State 993
     * reads them, and that state is started only when the owner is a ConnectionFormFragment.
     */
    private lateinit var zcApplication: ZCApplication
    private lateinit var connection: ZCConnection
    private lateinit var zcConnectionForm: ZCConnectionForm
    /**
     * The subform row whose values filter this lookup. It is set only when filtered choices are
     * needed and the field's base form has a subform field.
     */
    private var subFormRecord: ZCRecord? = null
    private var searchCountBadge: ZCCustomTextView? = null
    private var integSearchLayout: RelativeLayout? = null
    /**
     * One-shot flag. When it is set, the next text change only clears it and hides the progress
     * bar, and no search is run.
     */
    private var isTextChangedFromCancelSearch = false
    /**
     * When true, performSearchChoiceAction treats the search like an integration search: no
     * in-place filtering, and one-character queries are ignored.
     */
    private var isCRM = false
    /**
     * Set only for INTEGRATION fields in onCreateView. getSearchCount counts the entries whose
     * searchValue is non-empty.
     */
    private var combinedFieldsForIntegration: List<CombinedFieldForIntegration>? = null
    /**
     * The keyboardView spacer. showExtraView sizes it to the keyboard height while the search box
     * has focus.
     */
    private var extraView: View? = null
    /**
     * When true, the ordinary search box feeds the single combined field's searchValue. When
     * false, search goes through the separate integration search screen and the search box stays
     * hidden.
     */
    private var isIntegrationFieldHasOnlyOneCombinedField = false
    private var isSearchInListViewFocused = false
    /**
     * Passed unchanged to every SingleSelectAdapter instance.
     */
    private var formLayoutType = 0

    /**
     * Re-reads recordValue.choices and applies the same search-bar, empty-state and footer rules
     * as the initial load in onPostExecute. It requires onCreateView to have bound the views,
     * because every view here is dereferenced with !!.
     */
    fun refreshChoices() {
        val refreshRecordValue = recordValue!!
        zcChoices = refreshRecordValue.choices
        // The selectedChoice getter also resets selChoice and may reassign zcChoices to the
        // record's list.
        selChoice = selectedChoice
        if (zcChoices.isNotEmpty()) {
            // A non-lookup list of 8 hides the search bar. A list of 12 shows it, unless the field
            // is INTEGRATION with several combined fields, where the separate search screen is
            // used instead.
            if (zcChoices.size <= 10 && !refreshRecordValue.field.isLookup) {
                searchLayout!!.visibility = View.GONE
            } else if (refreshRecordValue.field.type != ZCFieldType.INTEGRATION || isIntegrationFieldHasOnlyOneCombinedField) {
                searchLayout!!.visibility = View.VISIBLE
            } else {
                searchLayout!!.visibility = View.GONE
            }
            noChoiceAvailableLayout!!.visibility = View.GONE
            singleSelectAdapter = SingleSelectAdapter.getInstance(mActivity, zcChoices, selChoice, false, fieldType, false, formLayoutType)
            bottomSheetListView!!.adapter = singleSelectAdapter
        } else {
            noChoiceAvailableLayout!!.visibility = View.VISIBLE
            if (refreshRecordValue.field.isLookup) {
                if (refreshRecordValue.field.type != ZCFieldType.INTEGRATION) {
                    searchLayout!!.visibility = View.VISIBLE
                }
            }
        }
        // An empty result that came from a search gets a fresh empty adapter, so old rows
        // disappear. The load-more footer is dropped when the adapter has fewer than 50 rows.
        if (zcChoices.size == 0) {
            if (refreshRecordValue.searchString.isNotEmpty() || (refreshRecordValue.field.type == ZCFieldType.INTEGRATION && getSearchCount() > 0)) {
                singleSelectAdapter = SingleSelectAdapter.getInstance(mActivity, zcChoices, selChoice, false, fieldType, false, formLayoutType)
                bottomSheetListView!!.adapter = singleSelectAdapter
                if (singleSelectAdapter!!.count < 50) {
                    bottomSheetListView!!.removeFooterView(footer)
                    bottomSheetListView!!.setOnScrollListener(null)
                }
            }
        }
        // Refilling the box with the record's own search string does not search again, because
        // onTextChanged returns when the text equals that non-empty string.
        if (refreshRecordValue.searchString.isNotEmpty()) {
            searchEditText!!.setText(refreshRecordValue.searchString)
        }
        // The footer and scroll listener follow isLoadMoreRequiredForChoices. The footerViewsCount
        // check keeps the footer from being added twice.
        if (!refreshRecordValue.isLoadMoreRequiredForChoices) {
            bottomSheetListView!!.removeFooterView(footer)
            bottomSheetListView!!.setOnScrollListener(null)
        } else {
            if (bottomSheetListView!!.footerViewsCount == 0) {
                bottomSheetListView!!.addFooterView(footer)
                bottomSheetListView!!.setOnScrollListener(this)
            }
        }
    }

    /**
     * Returns recordValue.choiceValue. When that is the allow-other key and other text is present,
     * the getter returns the entry with the same key from recordValue.choices instead. It writes
     * selChoice as a side effect.
     */
    private val selectedChoice: ZCChoice?
        get() {
            val selRecordValue = recordValue!!
            selChoice = selRecordValue.choiceValue
            if (selChoice != null && selRecordValue.isAllowotherchoice && selChoice!!.key == ZCRecordValue.allowOtherChoiceKey) {
                if (selRecordValue.otherChoiceValue != null) {
                    zcChoices = selRecordValue.choices
                    for (index in zcChoices.indices) {
                        val choice = zcChoices[index]
                        if (choice.key == ZCRecordValue.allowOtherChoiceKey) {
                            selChoice = choice
                            break
                        }
                    }
                }
            }
            return selChoice
        }

    /**
     * NFD splits an accented letter into a base letter plus combining marks, and the regex deletes
     * the marks: "Crème" becomes "Creme". A string that is already in NFD is not normalized again
     * before the marks are deleted.
     */
    fun stripDiacriticasForNormalizedString(stringWithDiacriticas: String): String {
        var stringWithDiacriticasRemoved = stringWithDiacriticas
        if (!Normalizer.isNormalized(stringWithDiacriticas, Normalizer.Form.NFD)) {
            stringWithDiacriticasRemoved = Normalizer.normalize(stringWithDiacriticas, Normalizer.Form.NFD)
        }
        // Both search paths pass the query and each choice value through here and then lowercase
        // them with the default locale. The match therefore ignores accents and case, so "creme"
        // finds "Crème".
        return stringWithDiacriticasRemoved.replace("""\p{InCombiningDiacriticalMarks}+""".toRegex(), "")
    }

    override fun getContentView(): View = fragmentView

    /**
     * Both IDs are 0 until onCreateView assigns the real layout IDs. Callers test them against -1
     * before showing or dismissing the progress bar.
     */
    private var progressBarId = 0
    private var reloadPageId = 0
    override fun getProgressBarId() = progressBarId
    override fun getReloadPageId() = reloadPageId
    private var showCrouton = false
    override fun getShowCrouton(): Boolean = false

    /**
     * field and fieldType are derived only when a record value is given. With a null record value,
     * onCreateView binds its views and then returns null.
     */
    constructor(fragment: ZCFragment?, recordValue: ZCRecordValue?, formLayoutType: Int) {
        this.fragment = fragment
        this.recordValue = recordValue
        if (recordValue != null) {
            field = recordValue.field
            fieldType = recordValue.field.type
        }
        this.formLayoutType = formLayoutType
    }

    /**
     * Same as the constructor above, and also fills the lateinit connection members that state 993
     * needs to request options.
     */
    constructor(fragment: ZCFragment?, recordValue: ZCRecordValue?, formLayoutType: Int, zcApplication: ZCApplication, connection: ZCConnection, zcConnectionForm: ZCConnectionForm) {
        this.fragment = fragment
        this.recordValue = recordValue
        if (recordValue != null) {
            field = recordValue.field
            fieldType = recordValue.field.type
        }
        this.formLayoutType = formLayoutType
        this.zcApplication = zcApplication
        this.connection = connection
        this.zcConnectionForm = zcConnectionForm
    }

    /** A field layout's sheet: its fragment, record value and layout type. */
    constructor(fragment: FormFragment, layout: ZCFieldlLayoutAndroid) : this(fragment, layout.recValue, layout.formLayoutType)

    /**
     * Fragments that the system recreates come back through the no-argument constructor.
     * recordValue is then null, so onCreateView returns null.
     */
    constructor()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before onCreateDialog runs, so the dialog uses the custom
        // bottom sheet theme.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    /**
     * Binds every view before the null check on recordValue. It then undoes a search left over
     * from an earlier opening, picks between showing cached choices and starting a task, and marks
     * the initial fetch done unless a task is still loading.
     */
    @Suppress("DEPRECATION")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.bottom_sheet_layout, container, false)
        fragmentView = view

        // activity!! throws if the fragment is not attached when the view is created.
        mActivity = activity!!
        activityFontScale = Settings.System.getFloat(mActivity!!.contentResolver, Settings.System.FONT_SCALE, 1f)
        scale = mActivity!!.resources.displayMetrics.density
        progressBarId = R.id.relativelayout_progressbar
        reloadPageId = R.id.networkerrorlayout
        contentLayout = fragmentView.findViewById(R.id.content_layout)
        searchEditText = fragmentView.findViewById(R.id.search_edit_Text)
        searchLayout = fragmentView.findViewById(R.id.search_layout)
        cancelSearchIcon = fragmentView.findViewById(R.id.cancel_icon)
        lookupAddIcon = fragmentView.findViewById(R.id.lookup_add_icon)
        noChoiceAvailableLayout = fragmentView.findViewById(R.id.no_choice_available_layout)
        bottomSheetListView = fragmentView.findViewById(R.id.bottom_sheet_list_view)
        cancelSheetTextView = fragmentView.findViewById(R.id.cancel_text_view)
        titleTextView = fragmentView.findViewById(R.id.titleTextView)
        softKeyboardHandledLinearLayout = fragmentView.findViewById(R.id.layoutForListViewLookUpSingleSelect)

        // Both footers are inflated without a parent, so they can be attached with addFooterView
        // later and removed again.
        footer = layoutInflater.inflate(R.layout.footer, null) as RelativeLayout
        otherChoiceFooterLayout = layoutInflater.inflate(R.layout.other_choice_footer_layout, null) as LinearLayout
        otherChoiceLayout = otherChoiceFooterLayout!!.findViewById(R.id.other_choice_layout)
        otherChoiceValueEditText = otherChoiceFooterLayout!!.findViewById(R.id.other_choice_value_edit_text)
        cancelOtherIcon = otherChoiceFooterLayout!!.findViewById(R.id.cancel_other_icon)
        otherRadioButton = otherChoiceFooterLayout!!.findViewById(R.id.other_radio_button)
        integSearchLayout = fragmentView.findViewById(R.id.integ_search_layout)
        searchCountBadge = fragmentView.findViewById(R.id.search_count_badge)

        progressBarLayout = fragmentView.findViewById(progressBarId)
        extraView = fragmentView.findViewById(R.id.keyboardView)

        val bottomSheetRecordValue = recordValue ?: return null

        // The add icon appears only for lookups that allow new entries. Its colour is a fixed
        // resource under the dark theme and the app theme colour otherwise.
        if (field != null) {
            if (field!!.isLookup) {
                if (field!!.isNewEntriesAllowed) {
                    lookupAddIcon!!.visibility = View.VISIBLE
                    if (ZCTheme.isDarkThemeApplied()) {
                        lookupAddIcon!!.setTextColor(mActivity!!.resources.getColor(R.color.lookup_add_icon_color))
                    } else {
                        lookupAddIcon!!.setTextColor(ZCBaseUtil.getThemeColor(mActivity))
                    }
                }
            }
        }

        if (field != null) {
            titleTextView!!.text = field!!.displayName
        }
        zcChoices = bottomSheetRecordValue.choices
        selChoice = this.selectedChoice
        isAllowChoice = bottomSheetRecordValue.isAllowotherchoice
        // The record value's field, which the branches below test.
        val userObjectField = bottomSheetRecordValue.field
        otherChoiceLayout!!.visibility = View.GONE
        // This adapter is not attached yet. The cached-choices branches attach their own instance,
        // and when a search task runs in state 998, onPostExecute updates whichever adapter is
        // held here.
        singleSelectAdapter = SingleSelectAdapter.getInstance(mActivity, zcChoices, selChoice, false, fieldType, false, formLayoutType)
        // On first display, a list of more than 10 always shows search. A list of 10 or fewer
        // shows it only for non-integration lookups.
        if (zcChoices.size <= 10) {
            if (bottomSheetRecordValue.field.isLookup) {
                if (bottomSheetRecordValue.field.type != ZCFieldType.INTEGRATION) {
                    searchLayout!!.visibility = View.VISIBLE
                } else {
                    searchLayout!!.visibility = View.GONE
                }
            } else {
                searchLayout!!.visibility = View.GONE
            }
        } else {
            searchLayout!!.visibility = View.VISIBLE
        }

        setListeners()

        ZCBaseUtil.setLoaderType(998)

        // A search left from an earlier opening is undone by restoring the choices obtained in
        // meta. For integration lookups the search string is not cleared here; the INTEGRATION
        // branch below clears it.
        if (bottomSheetRecordValue.isSearchValueAvailable) {
            if (bottomSheetRecordValue.field.isLookup) {
                if (bottomSheetRecordValue.field.type == ZCFieldType.INTEGRATION) {
                    bottomSheetRecordValue.setChoiceAfterCancelSearchIntegField(bottomSheetRecordValue.choiceObtainedInMeta)
                } else {
                    bottomSheetRecordValue.searchString = ""
                    bottomSheetRecordValue.setChoiceAfterCancelSearch(bottomSheetRecordValue.choiceObtainedInMeta)
                }
            } else {
                bottomSheetRecordValue.searchString = ""
                bottomSheetRecordValue.setChoiceAfterCancelSearchIntegField(bottomSheetRecordValue.choiceObtainedInMeta)
            }
        }

        when {
            // Connection forms fetch options through state 993 when nothing is cached or filtered
            // choices are needed. Otherwise they show the cached list with no load-more footer,
            // since connection options arrive in one batch.
            fragment is ConnectionFormFragment -> {
                if ((zcChoices.isEmpty()) || bottomSheetRecordValue.isNeedToFetchFilteredChoices) {
                    lookUpTask = ZCAsyncTask(this)
                    state = 993
                    if (progressBarId != -1) {
                        ZCBaseUtil.setLoaderType(998)
                        ZCBaseUtil.showProgressBar(mActivity, fragmentView.findViewById(progressBarId))
                    }
                    ZCBaseUtil.setShowLoading(false)
                    lookUpTask!!.execute()
                } else {
                    zcChoices = bottomSheetRecordValue.choices
                    singleSelectAdapter = SingleSelectAdapter.getInstance(context, zcChoices, selChoice, false, fieldType, false, formLayoutType)
                    bottomSheetListView!!.adapter = singleSelectAdapter
                    bottomSheetListView!!.removeFooterView(footer)
                    bottomSheetListView!!.setOnScrollListener(null)
                }
            }

            else -> {
                // With an other choice, a dropdown hides the radio and tints the row with the
                // theme colour at 15% alpha. A radio field shows the radio checked on a
                // transparent background.
                if (isAllowChoice) {
                    if (fieldType === ZCFieldType.DROPDOWN) {
                        otherRadioButton!!.visibility = View.GONE
                        otherChoiceLayout!!.setBackgroundColor(ZCBaseUtil.getColorWithAlpha(ZCBaseUtil.getThemeColor(mActivity), 0.15f))
                    } else if (fieldType === ZCFieldType.RADIO) {
                        otherRadioButton!!.visibility = View.VISIBLE
                        otherRadioButton!!.isChecked = true
                        otherChoiceLayout!!.setBackgroundColor(mActivity!!.resources.getColor(R.color.transparent))
                    }

                    otherChoiceValueEditText!!.isClickable = true
                    otherChoiceValueEditText!!.isFocusable = true
                    otherChoiceValueEditText!!.isFocusableInTouchMode = true
                }

                // Integration fields start each opening with cleared search values. With several
                // combined fields, a search entry opens IntegrationFieldSearchActivity under
                // request code 13, which onActivityResult handles. The field is handed over
                // through setUserObject under the key "SEARCH_ZCFIELD".
                if (userObjectField.type == ZCFieldType.INTEGRATION) {
                    combinedFieldsForIntegration = userObjectField.combinedFieldsForIntegration
                    bottomSheetRecordValue.searchString = ""
                    removeCombinedFieldsSearchValue()
                    isIntegrationFieldHasOnlyOneCombinedField = isIntegrationFieldHasOnlyOneCombinedField()
                    if (isIntegrationFieldHasOnlyOneCombinedField.not()) {
                        integSearchLayout!!.visibility = View.VISIBLE
                        (titleTextView!!.layoutParams as LinearLayout.LayoutParams).rightMargin = 0
                        setSearchCountLayout()
                        integSearchLayout!!.setOnClickListener {
                            val intent = Intent(context, IntegrationFieldSearchActivity::class.java)
                            ZCBaseUtil.setUserObject("SEARCH_ZCFIELD", userObjectField)
                            startActivityForResult(intent, 13)
                        }
                    }
                }
                // The stored entry position is one more than the index getSubFormEntry takes here,
                // so position 3 reads entry 2. The position is set on the base subform field in
                // every case, and the row is read only when filtered choices are needed.
                if (userObjectField.isSubformField) {
                    val baseForm = userObjectField.baseForm
                    val baseSubFormField = baseForm!!.baseSubFormField
                    if (baseSubFormField != null) {
                        if (bottomSheetRecordValue.isNeedToFetchFilteredChoices) {
                            subFormRecord = baseSubFormField.getSubFormEntry(bottomSheetRecordValue.subFormRecordEntryPosition.minus(1))
                        }
                        baseSubFormField.setSubFormEntryPosition(bottomSheetRecordValue.subFormRecordEntryPosition)
                    }
                }

                // Filtered lookups on the V2 API always discard the cached choices and reload them
                // through state 997.
                if (userObjectField.isLookup && bottomSheetRecordValue.isNeedToFetchFilteredChoices && ZOHOCreator.isV2API) {
                    bottomSheetRecordValue.clearChoices()
                    lookUpTask = ZCAsyncTask(this)
                    state = 997
                    if (progressBarId != -1) {
                        ZCBaseUtil.setLoaderType(998)
                        ZCBaseUtil.showProgressBar(mActivity, fragmentView.findViewById(progressBarId))
                    }
                    ZCBaseUtil.setShowLoading(false)
                    lookUpTask!!.execute()
                } else if ((ZCBaseUtil.isNetworkAvailable(context) || !userObjectField.isLookup || userObjectField.type == ZCFieldType.INTEGRATION)
                    && (bottomSheetRecordValue.isLastReachedForChoices || bottomSheetRecordValue.isInitialChoiceFetchDone || !userObjectField.isLookup || !ZOHOCreator.isV2API)
                    && (userObjectField.type != ZCFieldType.USERS || !ZOHOCreator.isV2API) && userObjectField.type != ZCFieldType.INTEGRATION
                ) {
                    // Filtered subform lookup. The first lookupFilterFields entry names a field in
                    // the subform row, and its ZCField is kept so that state 994 can recompute the
                    // choices from it.
                    if (bottomSheetRecordValue.isNeedToFetchFilteredChoices && userObjectField.isLookup && subFormRecord != null && userObjectField.lookupFilterFields.size > 0) {
                        val filterKey = userObjectField.lookupFilterFields[0] as String
                        for (recordValueTemp in subFormRecord!!.values) {
                            if (recordValueTemp.field.fieldName == filterKey) {
                                lookupFilterField = recordValueTemp.field
                                break
                            }
                        }
                        lookUpTask = ZCAsyncTask(this)
                        state = 994
                        if (progressBarId != -1) {
                            ZCBaseUtil.setLoaderType(998)
                            ZCBaseUtil.showProgressBar(mActivity, fragmentView.findViewById(progressBarId))
                        }
                        ZCBaseUtil.setShowLoading(false)
                        lookUpTask!!.execute()
                    } else {
                        val lastReachedForChoices = bottomSheetRecordValue.isLastReachedForChoices
                        zcChoices = bottomSheetRecordValue.choices
                        singleSelectAdapter = SingleSelectAdapter.getInstance(context, zcChoices, selChoice, false, fieldType, false, formLayoutType)
                        bottomSheetListView!!.adapter = singleSelectAdapter
                        // A saved other choice reopens with its footer attached and its earlier
                        // text restored.
                        if (selChoice != null) {
                            if (selChoice!!.key == ZCRecordValue.allowOtherChoiceKey) {
                                bottomSheetListView!!.addFooterView(otherChoiceFooterLayout)
                                otherChoiceValueEditText!!.setText(bottomSheetRecordValue.otherChoiceValue)
                                otherChoiceLayout!!.visibility = View.VISIBLE
                            }
                        }
                        if (zcChoices.size > 0) {
                            noChoiceAvailableLayout!!.visibility = View.GONE
                        } else {
                            noChoiceAvailableLayout!!.visibility = View.VISIBLE
                        }
                        // When a filter is applied to the field, the stale search string is
                        // dropped, so the search box is not refilled below.
                        if (bottomSheetRecordValue.field != null) {
                            if (bottomSheetRecordValue.field.hasFilterApplied()) {
                                bottomSheetRecordValue.searchString = ""
                            }
                        }
                        if (bottomSheetRecordValue.searchString.isNotEmpty()) {
                            searchEditText!!.setText(bottomSheetRecordValue.searchString)
                        }
                        if (!bottomSheetRecordValue.isLoadMoreRequiredForChoices) {
                            bottomSheetListView!!.removeFooterView(footer)
                            bottomSheetListView!!.setOnScrollListener(null)
                        } else {
                            if (bottomSheetListView!!.footerViewsCount == 0) {
                                bottomSheetListView!!.addFooterView(footer)
                                bottomSheetListView!!.setOnScrollListener(this)
                            }
                        }
                    }
                } else {
                    // Every remaining case loads choices in the background through state 997.
                    lookUpTask = ZCAsyncTask(this)
                    state = 997
                    if (progressBarId != -1) {
                        ZCBaseUtil.setLoaderType(998)
                        ZCBaseUtil.showProgressBar(mActivity, fragmentView.findViewById(progressBarId))
                    }
                    ZCBaseUtil.setShowLoading(false)
                    lookUpTask!!.execute()
                }
            }
        }

        // Fields with description type 1 get a tooltip after 200 ms, which is dismissed at 3000
        // ms. The popup is held in the companion object, so the dismiss acts on whichever popup
        // was shown last.
        if (field != null) {
            if (field!!.descriptiontype == 1) {
                Handler().postDelayed(
                    {
                        showToolTip(titleTextView)
                    }, 200
                )

                Handler().postDelayed(
                    {
                        toolTipPopUpWindow?.dismiss()
                    }, 3000
                )
            }
        }

        // This is set here only when no task started above is still loading; otherwise
        // onPostExecute sets it once the load completes. On the next opening, the
        // cached-choices condition reads it and can skip the fetch.
        if (lookUpTask == null || lookUpTask!!.status == AsyncTask.Status.FINISHED) {
            bottomSheetRecordValue.isInitialChoiceFetchDone = true
        }

        return fragmentView
    }

    private fun setListeners() {
        // Focusing the search box expands the sheet after a 100 ms delay. It does nothing if
        // behavior has not been set yet.
        searchEditText!!.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                Handler().postDelayed(
                    {
                        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
                    }, 100
                )
            }
        }

        searchEditText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // This returns early when the record already holds this exact non-empty text, which
            // happens when code refills the box with setText. With a stored search string of "ab",
            // setText("ab") starts no task. An empty stored string always leads to a search, even
            // when the box is cleared.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (isTextChangedFromCancelSearch) {
                    isTextChangedFromCancelSearch = false
                    if (progressBarId != -1) {
                        ZCBaseUtil.dismissProgressBar(fragmentView.findViewById(progressBarId))
                    }
                } else {
                    if ((recordValue!!.searchString.isEmpty() || recordValue!!.searchString == s.toString())) {
                        if (recordValue!!.searchString.isNotEmpty()) {
                            return
                        }
                    }

                    // An unfinished task is cancelled before the new search is scheduled. A search
                    // still waiting out its one-second delay then sees isCancelled and never
                    // starts.
                    if (lookUpTask != null) {
                        if (lookUpTask!!.status != AsyncTask.Status.FINISHED) {
                            lookUpTask!!.cancel(true)
                        }
                    }

                    // With a single combined field, the typed text is mirrored into its
                    // searchValue, so getSearchCount counts it.
                    if (recordValue!!.field.type == ZCFieldType.INTEGRATION && isIntegrationFieldHasOnlyOneCombinedField) {
                        combinedFieldsForIntegration!![0].searchValue = s.toString() + ""
                    }
                    performSearchChoiceAction()
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // Flags the owning form to alert on exit, then starts FormActivity from the owning
        // fragment with extra FORM_ENTRY_TYPE 5 and request code 8, so that fragment receives the
        // result. The sheet is cancelled even when there is no fragment.
        lookupAddIcon!!.setOnClickListener {
            if (fragment != null) {
                if (fragment is FormFragment) {
                    (fragment as FormFragment).setExitFormWithAlert(true)
                    (fragment as FormFragment).writeLog("SingleSelectBottomSheetFragmennt", "Lookup add choice click")
                } else if (fragment is ConnectionFormFragment) {
                    (fragment as ConnectionFormFragment).setExitFormWithAlert(true)
                }
                val intent = Intent(context, FormActivity::class.java)
                intent.putExtra("FORM_ENTRY_TYPE", 5)
                fragment!!.startActivityForResult(intent, 8)
            }
            bottomSheetDialog.cancel()
        }
        cancelSheetTextView!!.setOnClickListener { dismiss() }
        // Every keystroke flags the owning form to alert on exit, and afterTextChanged stores the
        // text in recordValue.otherChoiceValue. The record therefore always holds the latest text,
        // even if the sheet is closed by a swipe.
        otherChoiceValueEditText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (fragment != null) {
                    if (fragment is FormFragment) {
                        (fragment as FormFragment).setExitFormWithAlert(true)
                    } else if (fragment is ConnectionFormFragment) {
                        (fragment as ConnectionFormFragment).setExitFormWithAlert(true)
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {
                recordValue!!.otherChoiceValue = s.toString()
            }
        })

        otherChoiceValueEditText!!.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                behavior?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        // DONE hides the keyboard and closes the sheet. Returning true consumes every editor
        // action, not only DONE.
        otherChoiceValueEditText!!.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val imm = mActivity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(otherChoiceValueEditText!!.windowToken, 0)
                dismiss()
            }
            true
        }

        // The spacer is shown only when the keyboard opens for the search box. When the keyboard
        // hides, both fields lose focus and the spacer is removed.
        softKeyboardHandledLinearLayout!!.setOnSoftKeyboardVisibilityChangeListener(object : SoftKeyboardHandledLinearLayout.SoftKeyboardVisibilityChangeListener {
            override fun onSoftKeyboardShow() {
                if (searchEditText!!.hasFocus()) {
                    showExtraView(true)
                }
            }

            override fun onSoftKeyboardHide() {
                isSearchInListViewFocused = false
                if (otherChoiceValueEditText!!.hasFocus()) {
                    otherChoiceValueEditText!!.clearFocus()
                }
                if (searchEditText!!.hasFocus()) {
                    searchEditText!!.clearFocus()
                }
                showExtraView(false)
            }
        })


        // Toggles the tapped row and reads back the checked item, which can be null after a
        // toggle-off. Choosing the other row keeps the sheet open: the footer is attached, the
        // current text is stored, and after 100 ms the field takes focus and the keyboard opens.
        // Any other result is stored with a null other value and closes the sheet.
        bottomSheetListView!!.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            if (fragment != null) {
                if (fragment is FormFragment) {
                    (fragment as FormFragment).setExitFormWithAlert(true)
                } else if (fragment is ConnectionFormFragment) {
                    (fragment as ConnectionFormFragment).setExitFormWithAlert(true)
                }
            }
            singleSelectAdapter!!.toggleChecked(position)
            selChoice = singleSelectAdapter!!.checkedItem
            if (selChoice != null) {
                if (selChoice!!.key == ZCRecordValue.allowOtherChoiceKey) {
                    bottomSheetListView!!.addFooterView(otherChoiceFooterLayout)
                    recordValue!!.setChoiceValue(selChoice)
                    recordValue!!.otherChoiceValue = otherChoiceValueEditText!!.text.toString()
                    otherChoiceLayout!!.visibility = View.VISIBLE
                    val imm = mActivity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    otherChoiceValueEditText!!.postDelayed({
                        otherRadioButton!!.isChecked = true
                        otherChoiceValueEditText!!.requestFocus()
                        imm.showSoftInput(otherChoiceValueEditText, InputMethodManager.SHOW_IMPLICIT)
                    }, 100)
                    return@OnItemClickListener
                }
            }
            recordValue!!.setChoiceValue(selChoice)
            recordValue!!.otherChoiceValue = null
            dismiss()
        }

        // The radio toggles itself on click. Through the change listener below, any uncheck runs
        // the cancel-other path.
        otherRadioButton!!.setOnClickListener { otherRadioButton!!.isChecked = !otherRadioButton!!.isChecked }

        otherRadioButton!!.setOnCheckedChangeListener { _, isChecked -> if (!isChecked) cancelOtherIcon!!.callOnClick() }

        // Clears the other text, deselects the other row in the adapter, removes the footer,
        // clears both the record's choice and its other value, and closes the sheet.
        cancelOtherIcon!!.setOnClickListener {
            val imm = mActivity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(otherChoiceValueEditText!!.windowToken, 0)
            otherChoiceValueEditText!!.setText("")
            singleSelectAdapter!!.deselectOtherChoice()
            selChoice = null
            bottomSheetListView!!.removeFooterView(otherChoiceFooterLayout)
            recordValue!!.setChoiceValue(selChoice)
            recordValue!!.otherChoiceValue = null
            dismiss()
        }
    }

    /**
     * The show listener runs once the dialog is on screen, when the Material design_bottom_sheet
     * view and the measured heights are available. Any exception there is reported as non-fatal
     * instead of being thrown.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        bottomSheetDialog = super.onCreateDialog(savedInstanceState)

        bottomSheetDialog.setOnShowListener {
            try {
                val dialog = it as BottomSheetDialog
                bottomSheet = dialog.findViewById(R.id.design_bottom_sheet)
                if (bottomSheet != null) {
                    behavior = BottomSheetBehavior.from(bottomSheet!!)
                    // With a density of 3, the peek is 1500 px. If the fragment view measures 1800
                    // and the content layout 1200, the 600 px outside the list are subtracted, and
                    // the empty and progress layouts get 900.
                    behavior!!.peekHeight = (offset * scale).toInt()
                    val contentFragmentViewHeight = fragmentView.measuredHeight
                    val contentLayoutHeight = contentLayout!!.measuredHeight
                    val listHeight = (offset * scale).toInt() - (contentFragmentViewHeight - contentLayoutHeight)
                    noChoiceAvailableLayout!!.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight)
                    progressBarLayout!!.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight)
                    // When the sheet expands, field types other than dropdown and radio fill the
                    // parent. Dropdown and radio fields with no keyboard showing grow the empty
                    // and progress layouts by the height outside the content layout. Hiding the
                    // sheet dismisses it, and a drag whose top passes above 100 px snaps it to
                    // expanded.
                    behavior!!.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                        override fun onStateChanged(bottomSheet: View, newState: Int) {
                            when (newState) {
                                BottomSheetBehavior.STATE_SETTLING -> if (fieldType !== ZCFieldType.DROPDOWN && fieldType !== ZCFieldType.RADIO) {
                                    return
                                }

                                BottomSheetBehavior.STATE_EXPANDED -> if (fieldType !== ZCFieldType.DROPDOWN && fieldType !== ZCFieldType.RADIO) {
                                    fragmentView.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                                } else if (!ZCBaseUtil.isKeyboardShown(fragmentView)) {
                                    noChoiceAvailableLayout!!.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight + fragmentView.measuredHeight - contentLayoutHeight)
                                    progressBarLayout!!.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight + fragmentView.measuredHeight - contentLayoutHeight)
                                }

                                BottomSheetBehavior.STATE_HIDDEN -> dismiss()
                                BottomSheetBehavior.STATE_DRAGGING -> if (bottomSheet.top < 100) {
                                    behavior!!.setState(BottomSheetBehavior.STATE_EXPANDED)
                                }

                                BottomSheetBehavior.STATE_COLLAPSED -> {}
                                else -> {}
                            }
                        }

                        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                    })
                } else {
                    val messageHashMap: HashMap<String, String> = HashMap()
                    messageHashMap["Error Message"] = "Single Select design_bottom_sheet is null"
                    messageHashMap["Module"] = "Form"
                    ZOHOCreator.addJAnalyticsEvent(12006, messageHashMap)
                }
            } catch (ex: Exception) {
                ZOHOCreator.addJAnalyticsNonFatelException("SingleSelectBottomSheetFragment.onCreateDialog OnShowlistener onShow", ex)
            }
        }

        return bottomSheetDialog
    }

    /**
     * Cancels an unfinished task. USERS fields also drop their search and get their meta choices
     * back. The owner is then notified: a FormFragment receives the record value, and a
     * ConnectionFormFragment is called with no argument.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (lookUpTask != null) {
            if (lookUpTask!!.status !== AsyncTask.Status.FINISHED) {
                lookUpTask!!.cancel(true)
            }
        }
        if (recordValue != null) {
            if (recordValue!!.field.type == ZCFieldType.USERS) {
                recordValue!!.searchString = ""
                recordValue!!.setChoiceAfterCancelSearchIntegField(recordValue!!.choiceObtainedInMeta)
            }
        }
        if (fragment != null) {
            if (fragment is FormFragment) {
                (fragment as FormFragment).singleSelectChoiceValuesCallBack(recordValue)
            } else if (fragment is ConnectionFormFragment) {
                (fragment as ConnectionFormFragment).singleSelectChoiceValuesCallBack()
            }
        }
    }

    /**
     * Runs the work for the current state. States 993 and 994 switch state to 997, and state 996
     * switches it to 998, so onPostExecute takes the initial-load or search path. Only state 998
     * checks helper.isCancelled.
     */
    @Throws(ZCException::class, CloneNotSupportedException::class)
    override suspend fun doInBackground(taskId: Int, helper: ZCAsyncTaskHelper) {
        when (state) {
            993 -> {
                // Connection options are appended to the record's choices and marked as the last
                // page, so no load-more footer follows.
                recordValue!!.addChoices(ZOHOCreator.optionsForConnection(zcApplication, connection, recordValue!!.field, zcConnectionForm))
                recordValue!!.isLastReachedForChoices = true
                zcChoices = recordValue!!.choices
                recordValue!!.isNeedToFetchFilteredChoices = false
                state = 997
            }

            994 -> {
                // The filter field is recomputed at this record's subform position through
                // onUserInputForSubFormFieldForFormula before the record's choices are read.
                if (lookupFilterField != null) {
                    val baseForm = lookupFilterField!!.baseForm
                    val baseSubFormField = lookupFilterField!!.baseForm!!.baseSubFormField
                    baseSubFormField!!.setSubFormEntryPosition(recordValue!!.subFormRecordEntryPosition)
                    baseForm!!.onUserInputForSubFormFieldForFormula(lookupFilterField!!, false, false, false)
                }
                zcChoices = recordValue!!.choices
                recordValue!!.isNeedToFetchFilteredChoices = false
                state = 997
            }

            997 -> {
                // An empty choice list resets the loading-started flag, so loadChoices runs again.
                // Offline, it always reruns. Online with choices already loaded and the flag set,
                // the existing choices are only read.
                if (recordValue!!.choices.size == 0) {
                    recordValue!!.isLookupLoadingStarted = false
                }
                if (!recordValue!!.isLookupLoadingStarted || !ZCBaseUtil.isNetworkAvailable(context)) {
                    recordValue!!.loadChoices(false, ZCBaseUtil.isNetworkAvailable(context))
                    recordValue!!.isLookupLoadingStarted = true
                }
                zcChoices = recordValue!!.choices
                recordValue!!.isNeedToFetchFilteredChoices = false
            }

            996 -> {
                // Background filter used for accented or very large lists. Every choice, including
                // the other row, must match the query to stay.
                val choicesWithSameReference = recordValue!!.choicesWithSameReference
                zcChoices.clear()
                val choicesForSearch = ArrayList<ZCChoice>()
                val strForSearch: String = stripDiacriticasForNormalizedString(recordValue!!.searchString).lowercase(Locale.getDefault())
                for (choiceToSearch in choicesWithSameReference) {
                    val choiceTOSearchValue: String = stripDiacriticasForNormalizedString(choiceToSearch.value).lowercase(Locale.getDefault())
                    if (choiceTOSearchValue.contains(strForSearch)) {
                        choicesForSearch.add(choiceToSearch)
                    }
                }
                zcChoices = choicesForSearch
                state = 998
            }

            998 -> {
                // Offline lookup table: search locally when there is no network, otherwise fall back to the meta choices
                val choiceObtainedInMeta = if (recordValue!!.searchString.isEmpty()
                    && ZCOfflineUtil.isLookupTableAvailable(recordValue!!.field.baseForm!!, recordValue!!.field)
                    && recordValue!!.field.type != ZCFieldType.INTEGRATION
                ) {
                    // Online, an empty search with an offline lookup table available clears the
                    // search results and reuses the choices obtained in meta. Offline, it loads
                    // from local data instead.
                    if (ZCBaseUtil.isNetworkAvailable(context)) {
                        recordValue!!.clearChoicesForSearch()
                        recordValue!!.choiceObtainedInMeta
                    } else {
                        recordValue!!.loadChoices(true, false)
                    }
                } else {
                    recordValue!!.loadChoices(true, ZCBaseUtil.isNetworkAvailable(context))
                }
                // A superseded search stops here, before its results change the record's choices.
                if (helper.isCancelled) {
                    return
                }
                recordValue!!.actionsToDoneAfterLoadChoices(choiceObtainedInMeta)
                zcChoices = recordValue!!.choices
            }

            999 -> {
                // Fetches the next page and shows the record's whole grown list.
                recordValue!!.loadMoreChoices(false, ZCBaseUtil.isNetworkAvailable(context))
                zcChoices = recordValue!!.choices
            }
        }
    }

    /**
     * After a page load (state 999) the adapter is rebuilt and the scroll position restored. State
     * 997 applies the initial-load rules, and state 998 swaps the search result into the existing
     * adapter. All paths then apply the footer rule, restore the loading flag and hide the
     * progress bar.
     */
    override fun onPostExecute(taskId: Int) {
        if (state == 999) {
            singleSelectAdapter = SingleSelectAdapter.getInstance(mActivity, zcChoices, selChoice, false, fieldType, false, formLayoutType)
            bottomSheetListView!!.adapter = singleSelectAdapter
            bottomSheetListView!!.setSelection(currentListSelection)
        } else {
            if (state == 997) {
                recordValue!!.isInitialChoiceFetchDone = true
                if (zcChoices.size > 0) {
                    if (zcChoices.size > 10 || recordValue!!.field.isLookup) {
                        if (recordValue!!.field.type != ZCFieldType.INTEGRATION || isIntegrationFieldHasOnlyOneCombinedField) {
                            searchLayout!!.visibility = View.VISIBLE
                        } else {
                            searchLayout!!.visibility = View.GONE
                        }
                    } else {
                        searchLayout!!.visibility = View.GONE
                    }
                    noChoiceAvailableLayout!!.visibility = View.GONE
                    singleSelectAdapter = SingleSelectAdapter.getInstance(mActivity, zcChoices, selChoice, false, fieldType, false, formLayoutType)
                    bottomSheetListView!!.adapter = singleSelectAdapter
                } else {
                    noChoiceAvailableLayout!!.visibility = View.VISIBLE
                    if (recordValue!!.field.isLookup) {
                        if (recordValue!!.field.type != ZCFieldType.INTEGRATION) {
                            searchLayout!!.visibility = View.VISIBLE
                        }
                    }
                }
                // An empty initial load without any active search only sets the footer, restores
                // loading and hides the progress bar, then returns early.
                if (zcChoices.size == 0) {
                    if (recordValue!!.searchString.isEmpty()) {
                        if ((recordValue!!.field.type == ZCFieldType.INTEGRATION && getSearchCount() > 0).not()) {
                            if (recordValue!!.searchString.isNotEmpty()) {
                                searchEditText!!.setText(recordValue!!.searchString)
                            }
                            if (recordValue!!.isLoadMoreRequiredForChoices) {
                                if (bottomSheetListView!!.footerViewsCount == 0) {
                                    bottomSheetListView!!.addFooterView(footer)
                                    bottomSheetListView!!.setOnScrollListener(this)
                                }
                            } else {
                                bottomSheetListView!!.removeFooterView(footer)
                                bottomSheetListView!!.setOnScrollListener(null)
                            }
                            ZCBaseUtil.setShowLoading(true)
                            if (progressBarId != -1) {
                                ZCBaseUtil.dismissProgressBar(fragmentView.findViewById(progressBarId))
                            }
                            return
                        }
                    }
                    // An empty result under an active search gets a fresh empty adapter. The
                    // footer is removed while the row count is below the choice limit from
                    // getChoiceLimit().
                    singleSelectAdapter = SingleSelectAdapter.getInstance(mActivity, zcChoices, selChoice, false, fieldType, false, formLayoutType)
                    bottomSheetListView!!.adapter = singleSelectAdapter
                    if (singleSelectAdapter!!.count < ZOHOCreator.getChoiceLimit()) {
                        bottomSheetListView!!.removeFooterView(footer)
                        bottomSheetListView!!.setOnScrollListener(null)
                    }
                }
                if (recordValue!!.searchString.isNotEmpty()) {
                    searchEditText!!.setText(recordValue!!.searchString)
                }
            } else if (state == 998) {
                if (zcChoices.size == 0) {
                    noChoiceAvailableLayout!!.visibility = View.VISIBLE
                } else {
                    noChoiceAvailableLayout!!.visibility = View.GONE
                }
                if (singleSelectAdapter != null) {
                    singleSelectAdapter!!.setZCChoicesAndSelChoice(zcChoices, selChoice)
                    singleSelectAdapter!!.notifyDataSetChanged()
                    // Fewer than 50 search rows drop the footer here. The shared rule below runs
                    // afterwards and adds it back if the record still needs more choices.
                    if (singleSelectAdapter!!.count < 50) {
                        bottomSheetListView!!.removeFooterView(footer)
                        bottomSheetListView!!.setOnScrollListener(null)
                    }
                }
            }
        }
        if (!recordValue!!.isLoadMoreRequiredForChoices) {
            bottomSheetListView!!.removeFooterView(footer)
            bottomSheetListView!!.setOnScrollListener(null)
        } else {
            if (bottomSheetListView!!.footerViewsCount == 0) {
                bottomSheetListView!!.addFooterView(footer)
                bottomSheetListView!!.setOnScrollListener(this)
            }
        }
        // Restores the loading flag that every task launch set to false.
        ZCBaseUtil.setShowLoading(true)
        if (progressBarId != -1) {
            ZCBaseUtil.dismissProgressBar(fragmentView.findViewById(progressBarId))
        }
    }

    /**
     * Handles the integration search screen (request code 13). Active search values clear the
     * choices and start a state 998 search. Otherwise the meta choices are restored, with a footer
     * if more pages remain.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 13) {
                setSearchCountLayout()
                if (getSearchCount() > 0) {
                    bottomSheetListView!!.removeFooterView(footer)
                    recordValue!!.clearChoices()
                    noChoiceAvailableLayout!!.visibility = View.GONE
                    lookUpTask = ZCAsyncTask(this)
                    state = 998
                    if (progressBarId != -1) {
                        ZCBaseUtil.setLoaderType(998)
                        ZCBaseUtil.showProgressBar(mActivity, fragmentView.findViewById(progressBarId))
                    }
                    ZCBaseUtil.setShowLoading(false)
                    lookUpTask!!.execute()
                    // The adapter is emptied right after the task is started. The search result
                    // arrives later, through state 998 in onPostExecute.
                    singleSelectAdapter!!.clear()
                } else {
                    recordValue!!.setChoiceAfterCancelSearchIntegField(recordValue!!.choiceObtainedInMeta)
                    zcChoices = recordValue!!.choices
                    singleSelectAdapter!!.setZCChoicesAndSelChoice(zcChoices, selChoice)
                    singleSelectAdapter!!.notifyDataSetChanged()
                    if (!recordValue!!.isLastReachedForChoices) {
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
                }
            }
        }
    }

    /**
     * totalItemCount includes the footer, so reaching it counts as reaching the end. With first
     * 40, visible 10 and total 50, a state 999 page starts, but only when no task is running and
     * the record still needs more choices.
     */
    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        currentListSelection = firstVisibleItem
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if ((lookUpTask != null && lookUpTask!!.status == AsyncTask.Status.FINISHED) || lookUpTask == null) {
                if (recordValue!!.isLoadMoreRequiredForChoices) {
                    lookUpTask = ZCAsyncTask(this)
                    ZCBaseUtil.setShowLoading(false)
                    showCrouton = true
                    state = 999
                    lookUpTask!!.execute()
                }
            }
        }
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}

    @Throws(ZCException::class, CloneNotSupportedException::class)
    override fun doInBackground() {

    }
    override fun onAsyncTaskFinished(taskId: Int, e: ZCException?) {

    }
    override fun onPostExecute() {

    }

    /**
     * Filters in place, synchronously, when every choice is loaded, the field is neither CRM nor
     * INTEGRATION, the list has no accented characters and holds at most 6000 choices. Otherwise
     * it schedules a background task, either a local 996 filter or a 998 search, after a
     * one-second delay.
     */
    @Suppress("SENSELESS_COMPARISON")
    fun performSearchChoiceAction() {
        searchString = searchEditText!!.text.toString()
        if (!(isCRM || recordValue!!.field.type == ZCFieldType.INTEGRATION) && recordValue!!.isLastReachedForChoices) {
            // All choices are already loaded, so small lists without accented characters are filtered in place
            if (!recordValue!!.field.isChoiceListContainsAccentChar && recordValue!!.choicesWithSameReference.size <= 6000) {
                var choiceToSearch: ZCChoice
                var choiceTOSearchValue: String
                val strForSearch = stripDiacriticasForNormalizedString(searchString).lowercase(Locale.getDefault())
                val searchChoices = ArrayList<ZCChoice>()
                try {
                    for (index in recordValue!!.choicesWithSameReference.indices) {
                        choiceToSearch = recordValue!!.choicesWithSameReference[index]
                        choiceTOSearchValue = stripDiacriticasForNormalizedString(choiceToSearch.value).lowercase(Locale.getDefault())
                        // The other row is kept whatever the query. Its footer is shown or hidden
                        // depending on whether the saved other text contains the query.
                        if (choiceTOSearchValue.contains(strForSearch) && choiceToSearch.key != ZCRecordValue.allowOtherChoiceKey) {
                            searchChoices.add(choiceToSearch)
                        }
                        if (choiceToSearch.key == ZCRecordValue.allowOtherChoiceKey) {
                            searchChoices.add(choiceToSearch)
                            if (selChoice != null) {
                                if (selChoice!!.key == ZCRecordValue.allowOtherChoiceKey) {
                                    if (recordValue!!.otherChoiceValue!!.lowercase(Locale.getDefault()).contains(strForSearch)) {
                                        otherChoiceFooterLayout!!.visibility = View.VISIBLE
                                    } else {
                                        otherChoiceFooterLayout!!.visibility = View.GONE
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    ZOHOCreator.addJAnalyticsNonFatelException("Single select choice search - $strForSearch" + " size " + recordValue?.choicesWithSameReference?.size, e)
                }
                if (singleSelectAdapter != null) {
                    singleSelectAdapter!!.setZCChoicesAndSelChoice(searchChoices, selChoice)
                    singleSelectAdapter!!.notifyDataSetChanged()
                }
                if (searchChoices.size == 0) {
                    noChoiceAvailableLayout!!.visibility = View.VISIBLE
                } else {
                    noChoiceAvailableLayout!!.visibility = View.GONE
                }
                return
            }
        }
        // For integration or CRM, typing a first character with no earlier search does nothing.
        // Going from "ab" back to "a" searches with an empty string instead, which returns the
        // unfiltered list.
        if ((isCRM || recordValue!!.field.type == ZCFieldType.INTEGRATION) && searchString.length == 1) {
            if (recordValue!!.searchString.isEmpty()) {
                searchString = ""
                return
            } else if (recordValue!!.searchString.isNotEmpty()) {
                if (recordValue!!.searchString.length >= 1) {
                    searchString = ""
                }
            }
        }
        bottomSheetListView!!.removeFooterView(footer)
        recordValue!!.searchString = searchString
        if (recordValue!!.field.type == ZCFieldType.INTEGRATION && isIntegrationFieldHasOnlyOneCombinedField) {
            combinedFieldsForIntegration!![0].searchValue = searchString
        }
        lookUpTask = ZCAsyncTask(this)
        // When all choices are loaded but are accented or more than 6000, they are filtered in the
        // background (state 996) and the search is marked as having reached the last page. Every
        // other case searches through state 998.
        if (recordValue!!.isLastReachedForChoices) {
            if (recordValue!!.field.isChoiceListContainsAccentChar || recordValue!!.choices.size > 6000) {
                recordValue!!.isLastReachedForChoicesInSearch = true
                state = 996
            } else {
                state = 998
            }
        } else {
            state = 998
        }
        val choiceFetchAsyncTask = lookUpTask as ZCAsyncTask<Any>
        if (progressBarId != -1) {
            ZCBaseUtil.setLoaderType(998)
            ZCBaseUtil.showProgressBar(mActivity, fragmentView.findViewById(progressBarId))
        }
        ZCBaseUtil.setShowLoading(false)
        // The one-second delay collapses fast typing. Each keystroke cancels the still-pending
        // task, so only the last task in a burst actually runs.
        Handler().postDelayed(
            {
                if (choiceFetchAsyncTask.isCancelled) {
                    return@postDelayed
                }
                try {
                    // The task runs on the thread pool executor. If that rejects it, execute() is
                    // used instead and the rejection is logged as event 12006.
                    choiceFetchAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                } catch (ex: RejectedExecutionException) {
                    choiceFetchAsyncTask.execute()
                    val messageHashMap: HashMap<String, String> = HashMap()
                    messageHashMap["Action Name"] = "Lookup Async Task Rejected"
                    messageHashMap["Error Message"] = ex.message ?: ""
                    messageHashMap["Module"] = "Form"
                    ZOHOCreator.addJAnalyticsEvent(12006, messageHashMap)
                }
            }, 1000
        )
        // While the search is pending, the empty-state layout is hidden and the adapter is
        // cleared.
        noChoiceAvailableLayout!!.visibility = View.GONE
        if (singleSelectAdapter != null) {
            singleSelectAdapter!!.clear()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The shared popup is dismissed and released together with the view, so a pending delayed
     * dismiss finds nothing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        toolTipPopUpWindow?.dismiss()
        toolTipPopUpWindow = null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    fun showExtraView(showView: Boolean) {
        if (showView) {
            setHeightForExtraView()
            extraView!!.visibility = View.VISIBLE
        } else {
            extraView!!.visibility = View.GONE
        }
    }

    /**
     * Keyboard height is the root height minus the visible frame's bottom. With a root of 2400, a
     * bottom of 1500 and a 120 px navigation bar, the spacer is 780 px.
     */
    fun setHeightForExtraView() {
        val r = Rect()
        fragmentView.getWindowVisibleDisplayFrame(r)
        val screenHeight = fragmentView.rootView.height
        val keypadHeight = screenHeight - r.bottom
        val navigationBarHeight = ZCBaseUtil.getNavigationBarHeight(mActivity)
        val params = extraView!!.layoutParams as RelativeLayout.LayoutParams
        params.height = keypadHeight - navigationBarHeight
        extraView!!.layoutParams = params
    }

    /**
     * measure(0, 0) gives the tooltip its natural size. The x offset centres it under the view: a
     * 300 px view and a 200 px popup give an offset of 50.
     */
    @Suppress("DEPRECATION")
    fun showToolTip(view: View?) {
        toolTipPopUpWindow = PopupWindow(context)
        val location = IntArray(2)
        view!!.getLocationOnScreen(location)
        val layoutInflater = (context as Activity).layoutInflater
        val tooltipView = layoutInflater.inflate(R.layout.tooltip_message_with_arrowup_popup, null)
        val tvMessage = tooltipView.findViewById<ZCCustomTextView>(R.id.toolTip_Text_message)
        tvMessage.text = field!!.descriptionMessage
        tvMessage.setTextColor(Color.WHITE)
        toolTipPopUpWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        tvMessage.background = resources.getDrawable(R.drawable.tooltip_popup)
        val arrow = tooltipView.findViewById<CustomTooltipArrowView>(R.id.TooltipArrow_Up)
        arrow.setFillColorArrow(Color.parseColor("#616161"))
        arrow.setStrokeWidth(0.0)
        arrow.setDisableArrowShadowLayer(true)
        toolTipPopUpWindow!!.contentView = tooltipView
        toolTipPopUpWindow!!.isOutsideTouchable = true
        tvMessage.elevation = (3 * scale)
        tooltipView.measure(0, 0)
        val popupWidth = tooltipView.measuredWidth
        val popupHeight = tooltipView.measuredHeight
        arrow.visibility = View.VISIBLE
        toolTipPopUpWindow!!.showAsDropDown(view, view.width / 2 - popupWidth / 2, view.scrollY, Gravity.TOP or Gravity.LEFT)
    }

    /**
     * The badge shows the number of combined fields that have a search value and is hidden when
     * that number is 0.
     */
    fun setSearchCountLayout() {
        val searchCount = getSearchCount()
        if (searchCount > 0) {
            searchCountBadge!!.text = searchCount.toString() + ""
            searchCountBadge!!.visibility = View.VISIBLE
        } else {
            searchCountBadge!!.visibility = View.GONE
        }
    }

    /**
     * Counts the combined fields whose searchValue is non-null and non-empty. The values "a", null
     * and "" give 1. Non-integration fields, where the list is null, give 0.
     */
    fun getSearchCount(): Int {
        var searchCount = 0
        if (combinedFieldsForIntegration != null) {
            for (combinedField in combinedFieldsForIntegration!!) {
                if (combinedField.searchValue != null && combinedField.searchValue!!.isNotEmpty()) {
                    searchCount++
                }
            }
        }
        return searchCount
    }

    fun isIntegrationFieldHasOnlyOneCombinedField(): Boolean {
        return combinedFieldsForIntegration != null && combinedFieldsForIntegration!!.size == 1
    }

    /**
     * Called on each integration opening, so the badge and getSearchCount start from 0.
     */
    fun removeCombinedFieldsSearchValue() {
        if (combinedFieldsForIntegration != null) {
            for (combinedField in combinedFieldsForIntegration!!) {
                combinedField.searchValue = null
            }
        }
    }

    /**
     * A single tooltip popup is shared by every instance of this sheet.
     */
    companion object {
        private var toolTipPopUpWindow: PopupWindow? = null
    }
}
