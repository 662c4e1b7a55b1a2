package com.zoho.creator.ui.form

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.os.Handler
import android.text.InputFilter
import android.view.Display
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ExpandableHeightListViewConditions
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.interfaces.UIProjectHelper

class ZCFieldlLayoutAndroid(context1: Context) : LinearLayout(context1) {
    private var isLongPress = false
    private var rootView: View? = null
    private lateinit var fragment: FormFragment
    private lateinit var zcField: ZCField
    private var recValue: ZCRecordValue? = null
    private var formLayoutType = 0
    private lateinit var bottomSheetTag: String
    private var bottomSheetDialogFragment: BottomSheetDialogFragment? = null
    private var formCardRightLeftMargin = 0
    private var inlineChoiceMaxCount = 0
    private var fragmentContext: Context? = null
    internal var mActivity: AppCompatActivity? = null
    private var scale = 0f
    private var defaultDisplay: Display? = null

    private fun onInlineChoiceItemClick(
        inlineChoiceAdapter: ZCFieldlLayoutAndroid,
        listView: ExpandableHeightListViewConditions,
        listRowFirstDataTextView: ZCCustomTextView,
        parent: AdapterView<*>,
        view: View,
        position: Int,
        id: Long
    ) {
        inlineChoiceAdapter.requestFocus()
        // currentFocus is checked here so the non-null assertion below holds.
        if (inlineChoiceAdapter.mActivity!!.currentFocus != null) {
            val imm: InputMethodManager = inlineChoiceAdapter.mActivity!!.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(inlineChoiceAdapter.mActivity!!.currentFocus!!.getWindowToken(), 0)
        }
        inlineChoiceAdapter.fragment.exitFormWithAlert = true
        val choiceAdapter = listView.adapter as MultiChoiceAdapter
        // Toggle first, then read selectedItems, so recValue receives the state after this click.
        choiceAdapter.toggleChecked(position)
        choiceAdapter.notifyDataSetChanged()
        val selectedChoices = choiceAdapter.selectedItems
        inlineChoiceAdapter.recValue!!.choiceValues = selectedChoices
        // The previous choice value is copied only for single-choice fields and only outside a
        // rule run, after the toggled selection has been written to recValue.
        if (!inlineChoiceAdapter.fragment.isRulesRunning &&
            ZCFieldType.isSingleChoiceField(inlineChoiceAdapter.zcField.type)) {
            inlineChoiceAdapter.zcField.previousRecordValue!!.choiceValue = inlineChoiceAdapter.zcField.recordValue!!.choiceValue
        }
        if (inlineChoiceAdapter.zcField.isFieldActionsExists &&
            inlineChoiceAdapter.zcField.isConditionField && !inlineChoiceAdapter.fragment.isRulesRunning) {
            // The flag is raised around the actions and the rebuild so that callbacks fired while
            // the UI is rebuilt skip both the rule run and the previous-value copy; it is lowered
            // only after reBuildUI returns.
            inlineChoiceAdapter.fragment.isRulesRunning = true
            inlineChoiceAdapter.zcField.executeFieldActions()
            inlineChoiceAdapter.fragment.reBuildUI()
            inlineChoiceAdapter.fragment.isRulesRunning = false
        }
        //When choice field and Tool tip are there
        if (inlineChoiceAdapter.zcField.descriptiontype == 1) {
            // If a tooltip is already showing, no second popup or timer is started, but user input
            // is still reported before returning.
            if (toolTipPopUpWindow != null && toolTipPopUpWindow!!.isShowing()) {
                inlineChoiceAdapter.fragment.checkAndCallOnUserInput(inlineChoiceAdapter.zcField)
                return
            }
            inlineChoiceAdapter.constructToolTipPopupWindow(listRowFirstDataTextView, true)
            val handler = Handler()
            // Dismisses the tooltip 3000 ms (3 s) after it is shown, on the looper of the thread
            // handling the click.
            handler.postDelayed(Runnable { dismissToolTipPopUp() }, 3000)
        }
        inlineChoiceAdapter.fragment.checkAndCallOnUserInput(inlineChoiceAdapter.zcField)
    }

    private fun dismissToolTipPopUp() {
        toolTipPopUpWindow!!.dismiss()
    }

    private fun onMultiChoiceFieldClick(
        fieldlLayoutAndroid: ZCFieldlLayoutAndroid,
        mandatoryAlertView: LinearLayout,
        fieldValueEditText: ZCCustomEditText,
        view: View
    ) {
        fieldlLayoutAndroid.requestFocus()
        val selectedChoices = fieldlLayoutAndroid.recValue!!.choices
        if (mandatoryAlertView.getVisibility() == View.VISIBLE) {
            mandatoryAlertView.setVisibility(View.GONE)
            fieldlLayoutAndroid.clearColorFiter(fieldValueEditText)
        }
        ZCBaseUtil.setUserObject("choiceValue", fieldlLayoutAndroid.recValue)
        if (fieldlLayoutAndroid.zcField.isSubformField) {
            ZCBaseUtil.setUserObject("CHOICE_FIELD_UI_OBJECT" + fieldlLayoutAndroid.zcField.fieldName, fieldlLayoutAndroid)
        }
        // Lookup, multi-select and user multi-select fields, and any field with more choices than
        // inlineChoiceMaxCount, are picked in a bottom sheet instead of inline.
        if (fieldlLayoutAndroid.zcField.isLookup ||
            fieldlLayoutAndroid.zcField.type === ZCFieldType.MULTISELECT ||
            fieldlLayoutAndroid.zcField.type === ZCFieldType.USERS_MULTISELECT ||
            selectedChoices.size > fieldlLayoutAndroid.inlineChoiceMaxCount) {
            ZCBaseUtil.setUserObject("LOOKUP_FIELD", fieldlLayoutAndroid.zcField)
            ZCBaseUtil.setUserObject("FORM_FRAGMENT_OBJ", fieldlLayoutAndroid.fragment)
            // A repeated tap while the sheet is visible reuses it, so sheets are never stacked.
            if (fieldlLayoutAndroid.bottomSheetDialogFragment != null && fieldlLayoutAndroid.bottomSheetDialogFragment!!.isVisible()) {
                //Do nothing.. don't need to create new bottom sheet
            } else {
                fieldlLayoutAndroid.bottomSheetDialogFragment = MultiSelectBottomSheetFragment(
                    fieldlLayoutAndroid.fragment, fieldlLayoutAndroid.recValue, fieldlLayoutAndroid.formLayoutType
                )
                fieldlLayoutAndroid.bottomSheetDialogFragment!!.show(
                    fieldlLayoutAndroid.mActivity!!.getSupportFragmentManager(),
                    fieldlLayoutAndroid.bottomSheetTag
                )
            }
        }
    }

    private fun addMandatorySymbolToDisplayName(displayName: String?): String {
        // Appends HTML markup, so the result must be rendered as HTML; a null name becomes the
        // text "null *".
        return displayName + "<font color=#ea3030> *</font>"
    }

    @SuppressLint("NewApi")
    private fun setGravityForDisplayName(displayNameTextView: ZCCustomTextView) {
        // Layout type 2 aligns labels to the start; every other type aligns them to the end.
        if (formLayoutType == 2) {
            displayNameTextView.setGravity(Gravity.START)
            displayNameTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START)
        } else {
            displayNameTextView.setGravity(Gravity.END)
            displayNameTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END)
        }
    }

    private fun measureAndSetFieldValueLayoutMinHeight(fieldValueTextView: ZCCustomTextView) {
        // Width limit is 40% of the display width after the card margin is converted from dp to
        // px. With a 1080 px display, 16 dp margin and scale 3: margin 48 px, (1080 - 48) * 0.4 =
        // 412.8, so 412 px.
        fieldValueTextView.measure(
            View.MeasureSpec.makeMeasureSpec(
                (((defaultDisplay!!.getWidth() -
                    (formCardRightLeftMargin * scale + 0.5f).toInt()) * 0.4).toInt()),
                View.MeasureSpec.AT_MOST
            ),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val measuredHeight = fieldValueTextView.getMeasuredHeight()
        val default48dpforTvHeight = (48 * scale + 0.5f).toInt()
        val fieldLayout = rootView!!.findViewById<View>(R.id.fieldLayout) as View
        // The minimum height is raised only when the text needs more than 48 dp; shorter text
        // keeps the layout's own height.
        if (measuredHeight > default48dpforTvHeight) {
            // ConstraintLayout keeps its own minimum height, set through setMinHeight, separate
            // from the View minimum.
            if (fieldLayout is ConstraintLayout) {
                fieldLayout.setMinHeight(measuredHeight)
            } else {
                fieldLayout.setMinimumHeight(measuredHeight)
            }
        }
    }

    /*
     * This method helps to directly gain focus into the fieldValueEditText (EditText Component) when the toolTipMessageTextView is clicked.
     */
    fun gainFocusOnTapOfToolTipMessage(
        toolTipView: View,
        fieldValueEditText: ZCCustomEditText
    ) {
        toolTipView.setOnClickListener {
            fieldValueEditText.requestFocus()
            val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(fieldValueEditText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun setFieldProperties(
        fieldValueEditText: ZCCustomEditText,
        mandatoryAlertView: LinearLayout
    ) {
        fieldValueEditText.setOnFocusChangeListener(View.OnFocusChangeListener { v, hasFocus ->
            //When only tooltip message is there
            if (zcField.descriptiontype == 1) {
                if (hasFocus) {
                    if (toolTipPopUpWindow != null && toolTipPopUpWindow!!.isShowing()) {
                        toolTipPopUpWindow!!.dismiss()
                    }
                    constructToolTipPopupWindow(v, false)
                } else {
                    if (toolTipPopUpWindow != null && toolTipPopUpWindow!!.isShowing()) {
                        toolTipPopUpWindow!!.dismiss()
                    }
                }
            }
            // Unless focus moved on to another custom edit text, the extra view and keyboard are
            // hidden; this is skipped once right after a back press.
            if (!fragment.isBackButtonPressed) {
                if (mActivity!!.currentFocus !is ZCCustomEditText) {
                    if (fragment.extraView != null) {
                        fragment.extraView!!.setVisibility(View.GONE)
                    }
                    fragment.setIgnoreOnSoftKeyBoardHideFocusHandling(true)
                    val imm: InputMethodManager = mActivity!!.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0)
                }
            }
            // The back-press flag is cleared on every focus change, so it only suppresses the next
            // one.
            fragment.isBackButtonPressed = false
            // Validation and reporting run only when focus is lost outside a UI rebuild; losing
            // focus during a rebuild falls into the else branch too.
            if (!hasFocus && !fragment.isRebuildingUI) {
                if (zcField.type === ZCFieldType.PHONE_NUMBER) {
                    val dialCodeEditText =
                        rootView!!.findViewById<View>(R.id.fieldValueEditTextDialCode) as ZCCustomEditText
                    var isValidFormat = true
                    // Dial code and number are validated together; an empty number counts as
                    // valid, so an empty phone field shows no error.
                    val mobile_number =
                        dialCodeEditText.getText()
                            .toString() + fieldValueEditText.getText().toString()
                    if (fieldValueEditText.getText().length > 0) {
                        isValidFormat = ZCFormUtil.validatePhoneNumber(mobile_number)
                    }
                    if (!isValidFormat) {
                        mandatoryAlertView.setVisibility(View.VISIBLE)
                        val mandatoryAlertTextView =
                            rootView!!.findViewById<View>(R.id.mandatoryAlertTextView) as ZCCustomTextView
                        mandatoryAlertTextView.setVisibility(View.VISIBLE)
                        mandatoryAlertTextView.setText(
                            getResources().getString(R.string.form_field_phonenumber_enteravalidphonenumber)
                        )
                        // The red tint is applied only in layout type 1.
                        if (formLayoutType == 1) {
                            val fieldValueEditTextBackgroundForEditText =
                                fieldValueEditText.getBackground()
                            // Mutating first keeps the tint from spreading to other views that
                            // share the same drawable state.
                            fieldValueEditTextBackgroundForEditText.mutate()
                            fieldValueEditTextBackgroundForEditText.setColorFilter(
                                getResources().getColor(R.color.form_mandatory_fields_alert_color),
                                PorterDuff.Mode.SRC_ATOP
                            )
                        }
                        recValue?.errorOccured = true
                    } else {
                        mandatoryAlertView.setVisibility(View.GONE)
                        clearColorFiter(dialCodeEditText)
                        clearColorFiter(fieldValueEditText)
                        recValue?.errorOccured = false
                    }
                }
                if (zcField.type === ZCFieldType.ADDRESS && zcField.isCaptureGeoCoordinates) {
                    ZCBaseUtil.setUserObject(
                        "ADDRESS_FIELD_COORDINATES_UI_OBJECT" + zcField.fieldName,
                        this
                    )
                } else if (zcField.type === ZCFieldType.CURRENCY) {
                    val currencyValue = fieldValueEditText.getText().toString()
                    val validatedValue = ZOHOCreator.validateCurrencyValue(
                        currencyValue,
                        zcField
                            .numberFormat
                    )
                    // A null result leaves the typed text unchanged.
                    if (validatedValue != null) {
                        fieldValueEditText.setText(validatedValue)
                    }
                }
                recValue!!.setChoiceValueChange(true, false)
                fragment.checkAndCallOnUserInput(zcField)
                fragment.clearSuggestions()
            } else {
                fragment.dismissSnackbarIfShowing()
                if (mandatoryAlertView.getVisibility() == View.VISIBLE) {
                    mandatoryAlertView.setVisibility(View.GONE)
                    // A dropdown keeps its tint when the alert is hidden.
                    if (zcField.type !== ZCFieldType.DROPDOWN) {
                        clearColorFiter(fieldValueEditText)
                    }
                }
                fragment.checkForScannedValuesList(
                    zcField,
                    fieldValueEditText,
                    recValue,
                    this@ZCFieldlLayoutAndroid
                )
                if (formLayoutType == 2 || formLayoutType == 3) {
                    doScroll(v)
                    isLongPress = false
                } else {
                    if (ZCFieldType.isNumberField(zcField.type) || ZCFieldType.PHONE_NUMBER === zcField.type) {
                        // When the reported keyboard height is 0, the field and its on-screen top
                        // y are stored on the fragment instead.
                        if (ZCFormUtil.getKeyboardHeightForNumberPad(mActivity!!) == 0) {
                            fragment.focusedField = zcField
                            val location = IntArray(2)
                            v.getLocationOnScreen(location)
                            fragment.setfocusedFieldLocation(location[1])
                        }
                    } else {
                        if (ZCFormUtil.getKeyboardHeight(fragmentContext!!) == 0) {
                            fragment.focusedField = zcField
                            val location = IntArray(2)
                            v.getLocationOnScreen(location)
                            fragment.setfocusedFieldLocation(location[1])
                        }
                    }
                }
                // On focus gain the thousands separators are stripped so the user edits plain
                // digits; the value is reformatted by validateCurrencyValue when focus is lost.
                // Format 0 is left untouched.
                if (zcField.type == ZCFieldType.CURRENCY && zcField
                        .numberFormat != 0
                ) {
                    if (!(fieldValueEditText.getText().toString().length == 0)) {
                        var fieldValue = fieldValueEditText.getText().toString()
                        val thousandSeperator =
                            ZCField.getThousandSeparatorForFormat(zcField.numberFormat)
                        fieldValue = fieldValue.replace(thousandSeperator, "")
                        fieldValueEditText.setText(fieldValue)
                    }
                }
            }
        })

        fieldValueEditText.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val uiHelper = ZCBaseDelegate.getHelper(UIProjectHelper::class.java)
                if (uiHelper.isApplicationDashBoardActivity(mActivity)) {
                    uiHelper.makeBottomBarVisibileForApplicationDashBoard(
                        mActivity
                    )
                }
                requestFocus()
            }
            // Returning false lets the default IME action handling still run.
            false
        })

        fieldValueEditText.setOnLongClickListener {
            isLongPress = true
            // Returning false keeps the default long-press behaviour; the flag is cleared on focus
            // gain in layout types 2 and 3.
            false
        }
    }

    /**
     * setFilters replaces every filter already on the field. Number fields get digit and decimal
     * limits, currency also its number format, and other fields a length limit.
     */
    fun setMaxCharInputFilter(editText: ZCCustomEditText) {
        if (ZCFieldType.isNumberField(zcField.type)) {
            if (ZCFieldType.CURRENCY == zcField.type) {
                editText.setFilters(
                    arrayOf<InputFilter>(
                        CurrencyDigitsInputFilter(
                            zcField.maxChar, zcField.maxDecimalCharLength,
                            zcField.numberFormat
                        )
                    )
                )
            } else {
                editText.setFilters(
                    arrayOf<InputFilter>(
                        DecimalDigitsInputFilter(
                            zcField.maxChar, zcField.maxDecimalCharLength
                        )
                    )
                )
            }
        } else {
            editText.setFilters(setMaxChar(zcField.maxChar))
        }
    }

    private fun setMaxChar(maxChars: Int): Array<InputFilter> {
        val FilterArray: Array<InputFilter>
        // Multi-line and rich text get an empty array, which removes all filters, so maxChars is
        // not enforced for them.
        if (zcField.type === ZCFieldType.MULTI_LINE || zcField.type === ZCFieldType.RICH_TEXT) {
            FilterArray = arrayOf()
        } else {
            FilterArray = arrayOf<InputFilter>(InputFilter.LengthFilter(maxChars))
        }
        return FilterArray
    }

    companion object {
        /**
         * Held in the companion, so every field layout on screen reads and dismisses the same
         * tooltip popup rather than one of its own.
         */
        private var toolTipPopUpWindow: PopupWindow? = null
    }
}
