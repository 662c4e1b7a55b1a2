/*
 * Builds and drives one input row of a connection form as an Android LinearLayout, picking an
 * inflated layout by the field's type and by formLayoutType (1 inflates the top_bottom resources,
 * 2 and 3 the left_right or right_left ones). getInstance creates the row and runs
 * constructLayout, which wires listeners that write user input back into the field's
 * ZCRecordValue. For condition fields those listeners also run field actions and ask
 * ConnectionFormFragment to rebuild, guarded by the fragment's isRulesRunning and isRebuildingUI
 * flags. Choice rows open single- or multi-select bottom sheets after publishing the record value,
 * field and fragment through ZCBaseUtil's user-object store. Help text appears inline or in one
 * tooltip PopupWindow held in the companion and shared by every instance.
 */
package com.zoho.creator.ui.form

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.TypedValue
import android.view.Display
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.CustomTooltipArrowView
import com.zoho.creator.ui.base.ExpandableHeightListViewConditions
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextStyle
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.interfaces.UIProjectHelper

/**
 * The constructor is private, so rows come only from getInstance, which also runs constructLayout.
 * The fragment's context becomes the LinearLayout's context, and the fragment must be attached to
 * an AppCompatActivity because init dereferences the cast activity with !!.
 */
class ConnectionZCFieldLayout private constructor(val fragment: ConnectionFormFragment, val zcField: ZCField, val formLayoutType: Int) : LinearLayout(fragment.context) {

    /**
     * Set to true by a long press on a wired edit text, and reset to false when that edit text
     * gains focus in layouts 2 and 3.
     */
    var isLongPress: Boolean = false

    /**
     * Filled from the current application's theme colour in constructLayout. Both stay -1 when
     * ZOHOCreator has no current application.
     */
    var appTheme = -1
    var cursorDrawableId = -1
    /**
     * Context kept for the keyboard-height lookup in the focus handler.
     */
    private var fragmentContext: Context? = null
    /**
     * Screen density, used throughout to turn dp into pixels as (dp * scale + 0.5).toInt(). For
     * example, 5dp at density 2.75 gives 14.25, so 14 px.
     */
    private var scale: Float = 0f
    /**
     * The fragment itself, seen through ZCFormMethodsInterface. The checkbox picker uses it to
     * hand over the current selections as tempChoices.
     */
    private var zcFormMethodInterface: ZCFormMethodsInterface? = null

    /**
     * Choice-count threshold. Above five, checkbox rows show the dropdown arrow, and the radio
     * checks in this class treat the field as a picker rather than an inline list.
     */
    private val inlineChoiceMaxCount = 5

    /**
     * Horizontal card margin in dp. It is subtracted from the display width before the label
     * column width is derived in measureAndSetFieldValueLayoutMinHeight.
     */
    private val formCardRightLeftMargin = 18 //dp

    /**
     * V is the root element that holds the various layouts based on the field types and is set depending the field type
     */
    var v: View? = null

    /**
     * Record value bound to this row, taken from zcField.recordValue when the layout is built.
     * Every listener below reads and writes the user's input through it.
     */
    var recValue: ZCRecordValue? = null

    /**
     * Default display of the hosting activity's window manager. Its width drives the label
     * measurement for side-by-side layouts.
     */
    var defaultDisplay: Display? = null

    /**
     * Inner container looked up in the inflated view and added as this row's first child.
     * setFieldEnabled reads it back with getChildAt(0), and the tooltip centres itself on its
     * width.
     */
    var fieldLinearlayout: LinearLayout? = null

    /**
     * Colours are hex strings without the leading '#', which is prepended before Color.parseColor;
     * with eight digits the first two are alpha. Sizes are in sp. init swaps both colours when the
     * dark theme is applied.
     */
    var fieldNameColor = "80000000"
    var fieldNameSize = 14
    var fieldNameFont = "normal"
    var fieldNameStyle = 1

    var fieldValueColor = "000000"
    var fieldValueSize = 16
    var fieldValueFont = "normal"

    /**
     * Last bottom sheet opened by this row. The click listeners check it so that a second picker
     * is not opened while one is still visible.
     */
    var bottomSheetDialogFragment: BottomSheetDialogFragment? = null

    /**
     * Activity used for inflation, resources, the fragment manager and keyboard control. Every use
     * dereferences it with !!.
     */
    private var mActivity: AppCompatActivity? = null

    /**
     * Caches the context, activity, density and display before constructLayout runs, because that
     * method and the helpers dereference them without null checks.
     */
    init {
        this.fragmentContext = fragment.context
        this.mActivity = fragment.activity as AppCompatActivity?
        scale = context.resources.displayMetrics.density
        defaultDisplay = mActivity!!.windowManager.defaultDisplay
        this.zcFormMethodInterface = fragment
        // Under the dark theme, the label and value colours switch to white-based hex values.
        if (ZCTheme.isDarkThemeApplied()) {
            fieldNameColor = "b3ffffff"
            fieldValueColor = "ffffff"
        }
    }

    /**
     * Builds the row for the field's type, wires its listeners, then applies the field's hidden
     * and disabled flags. Only SINGLE_LINE, NUMBER, PASSWORD, DROPDOWN and CHECKBOXES produce
     * content; any other type leaves the row with no child.
     */
    @SuppressLint("NewApi")
    private fun constructLayout() {
        orientation = LinearLayout.VERTICAL

        // The row itself is focusable in touch mode, so requestFocus() on it, as the picker and
        // IME-done handlers call, can draw focus away from the edit texts.
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true

        val inflater = mActivity!!.layoutInflater
        var layoutGravity = Gravity.START
        // recValue is captured here, before any listener is built, because every branch below
        // dereferences it.
        recValue = zcField.recordValue
        val zcFieldType = zcField.type
        // Layout type 3 aligns the label text with Gravity.END; types 1 and 2 keep Gravity.START.
        if (formLayoutType == 3) {
            layoutGravity = Gravity.END
        }
        val application = ZOHOCreator.currentApplication
        if (application != null) {
            appTheme = application.themeColor
            cursorDrawableId = ZCFormUtil.getCursorDrawableId(application.themeColor)
        }

        var displayName = zcField.displayName
        // Required fields get an HTML asterisk appended, which Html.fromHtml later renders as
        // coloured text. displayName must be non-null here.
        if (zcField.isRequired) {
            displayName = addMandatorySymbolToDisplayName(displayName!!)
        }
        when (zcFieldType) {

            // Text-entry row. Layout types 2 and 3 inflate the left_right resource and position
            // the label through setGravityForDisplayName; type 1 inflates top_bottom and applies
            // the field-name colour and size directly.
            ZCFieldType.SINGLE_LINE, ZCFieldType.NUMBER, ZCFieldType.PASSWORD -> {

                // Single Line

                val singleLineEditText: ZCCustomEditText
                val displayNameTextVw: ZCCustomTextView
                if (formLayoutType == 3 || formLayoutType == 2) {
                    v = inflater.inflate(R.layout.android_singleline_field_layout_left_right, null)
                    displayNameTextVw = v!!.findViewById<View>(R.id.fieldDispalyName) as ZCCustomTextView
                    setGravityForDisplayName(displayNameTextVw)
                } else {
                    v = inflater.inflate(R.layout.android_singleline_field_layout_top_bottom, null)
                    displayNameTextVw = v!!.findViewById<View>(R.id.fieldDispalyName) as ZCCustomTextView
                    displayNameTextVw.setTextColor(Color.parseColor("#" + fieldNameColor))
                    displayNameTextVw.setTextSize(TypedValue.COMPLEX_UNIT_SP, fieldNameSize.toFloat())
                }
                displayNameTextVw.text = Html.fromHtml(displayName)
                displayNameTextVw.gravity = layoutGravity
                displayNameTextVw.setTextStyle(ZCCustomTextStyle.BOLD)

                // In side-by-side layouts the label may wrap within its narrow column, so the
                // row's minimum height is raised to the label's measured height.
                if (formLayoutType == 3 || formLayoutType == 2) {
                    measureAndSetFieldValueLayoutMinHeight(displayNameTextVw)
                }
                // The container, value edit text and alert views are all looked up inside v, so
                // they must be fetched after inflation.
                fieldLinearlayout = v!!.findViewById<View>(R.id.linearlayoutForSingleLine) as LinearLayout
                singleLineEditText = v!!.findViewById<View>(R.id.fieldValueEditText) as ZCCustomEditText
                if (formLayoutType == 1) {
                    singleLineEditText.setTextColor(Color.parseColor("#" + fieldValueColor))
                    singleLineEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fieldValueSize.toFloat())
                }
                val mandatoryAlertView = v!!.findViewById<View>(R.id.mandatoryAlertView) as LinearLayout
                val mandatoryAlertTextView = v!!.findViewById<View>(R.id.mandatoryAlertTextView) as ZCCustomTextView
                // Side-by-side layouts give the alert text 5dp of padding at start, end and
                // bottom.
                if (formLayoutType == 2 || formLayoutType == 3) {
                    mandatoryAlertTextView.setPaddingRelative((5 * scale + 0.5).toInt(), 0, (5 * scale + 0.5).toInt(), (5 * scale + 0.5).toInt())
                }

                singleLineEditText.setSingleLine(true)

                if (formLayoutType == 1) {
                    singleLineEditText.setTextColor(Color.parseColor("#" + fieldValueColor))
                    singleLineEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fieldValueSize.toFloat())
                }

                // Help text for this row lives in the ToolTipView container; other description
                // types leave it as inflated.
                val helpTextLayout = v!!.findViewById<View>(R.id.ToolTipView) as LinearLayout
                // Description type 2 shows the help text inline, type 1 shows it in a popup
                if (zcField.descriptiontype == 2) {
                    helpTextLayout.visibility = View.VISIBLE
                    val tooltipMessageTextVW = v!!.findViewById<View>(R.id.ToolTipTextView) as ZCCustomTextView
                    if (formLayoutType == 3 || formLayoutType == 2) {
                        tooltipMessageTextVW.setPaddingRelative((5 * scale + 0.5).toInt(), 0, (5 * scale + 0.5).toInt(), (5 * scale + 0.5).toInt())
                    }
                    tooltipMessageTextVW.text = zcField.descriptionMessage
                    tooltipMessageTextVW.setTextColor(resources.getColor(R.color.form_tooltip_message_color))
                }


                // Attaches the shared focus, IME-action and long-press handlers. The mandatory
                // alert passed in is hidden once the field gains focus.
                setFieldProperties(singleLineEditText, mandatoryAlertView)

                // Input type follows the field type: sentence capitalisation for single line,
                // signed integers for number, and the password variation for password.
                if (zcField.type == ZCFieldType.SINGLE_LINE) {
                    singleLineEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES

                } else if (zcField.type == ZCFieldType.NUMBER) {
                    singleLineEditText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
                } else if (zcField.type == ZCFieldType.PASSWORD) {
                    // The password variation makes TextView install its own
                    // PasswordTransformationMethod, so the field starts masked, matching the hide
                    // icon set just below.
                    singleLineEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    // The scan-input slot in the layout is reused as the password visibility
                    // toggle and made visible only for this type.
                    val passwordVisibilityLinearLayout = v!!.findViewById<View>(R.id.scanInputButton) as LinearLayout
                    val passwordHideShowTextVW = v!!.findViewById<View>(R.id.scanInputButton_ImageView) as ZCCustomTextView
                    passwordHideShowTextVW.setTextColor(ContextCompat.getColor(context, R.color.password_field_icon_color))
                    passwordHideShowTextVW.text = mActivity!!.resources.getString(R.string.icon_password_hide)
                    passwordHideShowTextVW.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                    passwordHideShowTextVW.setPaddingRelative(passwordHideShowTextVW.paddingLeft, passwordHideShowTextVW.paddingTop, passwordHideShowTextVW.paddingRight, (6 * scale).toInt())

                    passwordVisibilityLinearLayout.visibility = View.VISIBLE
                    // The icon text itself is the toggle state. If it shows the 'show' glyph,
                    // masking is reapplied and the icon reverts to 'hide'; otherwise a null
                    // transformation unmasks the text and the icon becomes 'show'.
                    passwordVisibilityLinearLayout.setOnClickListener { view ->
                        if (passwordHideShowTextVW.text == mActivity!!.resources.getString(R.string.icon_password_show)) {
                            singleLineEditText.transformationMethod = PasswordTransformationMethod()
                            passwordHideShowTextVW.text = mActivity!!.resources.getString(R.string.icon_password_hide)
                        } else {
                            singleLineEditText.transformationMethod = null
                            passwordHideShowTextVW.text = mActivity!!.resources.getString(R.string.icon_password_show)
                        }
                    }
                }
                // Replaces any filters on the edit text with the field's character or digit
                // limits; see setMaxCharInputFilter.
                setMaxCharInputFilter(singleLineEditText)
                // Each text change sets the fragment's exitFormWithAlert flag. previousRecordValue
                // is updated only when no rules are running, and recValue only when the UI is not
                // being rebuilt, so text pushed in during a rebuild is not stored as user input.
                singleLineEditText.addTextChangedListener(object : TextWatcher {
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        fragment.exitFormWithAlert = true
                        if (!fragment.isRulesRunning) {
                            zcField.previousRecordValue!!.value = singleLineEditText.text.toString()
                        }
                        if (!fragment.isRebuildingUI) {
                            recValue!!.value = s.toString()
                        }
                        // Field actions run only for condition fields that have actions, and only
                        // outside a rebuild or rule run. isRulesRunning stays true across
                        // executeFieldActions and reBuildUI, so text changes those calls cause
                        // re-enter this watcher without starting a second run.
                        if (zcField.isFieldActionsExists && zcField.isConditionField && !fragment.isRebuildingUI && !fragment.isRulesRunning) {
                            fragment.isRulesRunning = true
                            zcField.executeFieldActions()
                            fragment.reBuildUI()
                            fragment.isRulesRunning = false
                        }
                    }

                    // Only onTextChanged does work; the other two callbacks are empty.
                    override fun afterTextChanged(s: Editable) {

                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                    }
                })

                // Adds the inner container rather than v, so it becomes child 0, which
                // setFieldEnabled expects.
                addView(fieldLinearlayout)

            }

            // Single-select row. A read-only edit text shows the selection and taps open
            // SingleSelectBottomSheetFragment; the alternative branch below renders choices in an
            // inline expandable list instead.
            ZCFieldType.DROPDOWN -> {

                // DropDown

                val choiceEditText: ZCCustomEditText
                val choiceDisplayNameTextVw: ZCCustomTextView
                // Same layout split as the text row, using the choice-field resources.
                if (formLayoutType == 3 || formLayoutType == 2) {
                    v = inflater.inflate(R.layout.android_choice_field_layout_right_left, null)
                    choiceDisplayNameTextVw = v!!.findViewById<View>(R.id.fieldDispalyName) as ZCCustomTextView
                    setGravityForDisplayName(choiceDisplayNameTextVw)
                } else {
                    v = inflater.inflate(R.layout.android_choice_field_layout_top_bottom, null)
                    choiceDisplayNameTextVw = v!!.findViewById<View>(R.id.fieldDispalyName) as ZCCustomTextView
                    choiceDisplayNameTextVw.setTextColor(Color.parseColor("#" + fieldNameColor))
                    choiceDisplayNameTextVw.setTextSize(TypedValue.COMPLEX_UNIT_SP, fieldNameSize.toFloat())
                }
                choiceDisplayNameTextVw.gravity = layoutGravity
                choiceDisplayNameTextVw.text = Html.fromHtml(displayName)
                choiceDisplayNameTextVw.setTextStyle(ZCCustomTextStyle.BOLD)

                if (formLayoutType == 3 || formLayoutType == 2) {
                    measureAndSetFieldValueLayoutMinHeight(choiceDisplayNameTextVw)
                }
                fieldLinearlayout = v!!.findViewById<View>(R.id.linearlayoutForChoiceField) as LinearLayout
                // Snapshot of the choice list used for the arrow decision and the key lookup
                // further down.
                val choiceList = recValue!!.choices
                choiceEditText = v!!.findViewById<View>(R.id.fieldValueEditText) as ZCCustomEditText
                if (formLayoutType == 1) {
                    choiceEditText.setTextColor(Color.parseColor("#" + fieldValueColor))
                    choiceEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fieldValueSize.toFloat())
                }
                // The value edit text acts only as a display, with no cursor and no focus, so
                // tapping it does not raise the keyboard and the picker listener handles the tap.
                choiceEditText.isCursorVisible = false
                choiceEditText.isFocusable = false
                choiceEditText.isClickable = false
                if (formLayoutType == 3 || formLayoutType == 2) {
                    choiceEditText.hint = "-" + mActivity!!.resources.getString(R.string.ui_label_select) + "-"
                } else {
                    choiceEditText.hint = "-" + mActivity!!.resources.getString(R.string.ui_label_select) + "-"
                }

                val dropDownIconLayout = v!!.findViewById<View>(R.id.dropdownIconLayout) as LinearLayout
                // Extra 15dp of end padding reserves room for the dropdown arrow. At density 3
                // that is 45.5, so 45 px are added to the current end padding.
                val rigthPadding = (15 * scale + 0.5).toInt()

                // The inflated paddings are read before any change, so the arrow padding is added
                // once to the original values.
                val finalRightPadding = choiceEditText.paddingRight
                val finalLeftPadding = choiceEditText.paddingLeft
                val finalTopPadding = choiceEditText.paddingTop
                val finalbottomPadding = choiceEditText.paddingBottom
                // Within this branch zcFieldType is DROPDOWN, so the RADIO test holds and the
                // arrow appears whenever at least one choice exists. With an empty list the text
                // is cleared instead.
                if (!(zcFieldType == ZCFieldType.RADIO) && choiceList.size > 0 || choiceList.size > inlineChoiceMaxCount) {
                    choiceEditText.setPaddingRelative(finalLeftPadding, finalTopPadding, finalRightPadding + rigthPadding, finalbottomPadding)
                    dropDownIconLayout.visibility = View.VISIBLE
                } else {
                    choiceEditText.setText("")
                }
                // Alert and help views are looked up once so the listeners below can close over
                // them.
                val choiceMandatoryAlertView = v!!.findViewById<View>(R.id.mandatoryAlertView) as LinearLayout
                val choiceMandatoryAlertTextView = v!!.findViewById<View>(R.id.mandatoryAlertTextView) as ZCCustomTextView
                if (formLayoutType == 2 || formLayoutType == 3) {
                    choiceMandatoryAlertTextView.setPaddingRelative((5 * scale + 0.5).toInt(), 0, (5 * scale + 0.5).toInt(), (5 * scale + 0.5).toInt())
                }
                val choiceValueContainerLayout = v!!.findViewById<View>(R.id.fieldValueContainerLayout) as LinearLayout
                val allowOtherEditTextLayout = v!!.findViewById<View>(R.id.allowOtherChoiceEdittextContainer) as LinearLayout
                val allowOtherChoiceEdittext = v!!.findViewById<View>(R.id.allowOtherChoiceEdittext) as ZCCustomEditText
                val inlineChoiceListView = v!!.findViewById<View>(R.id.inlineChoiceListView) as ExpandableHeightListViewConditions
                val noChoicesAvailableTextVW = v!!.findViewById<View>(R.id.no_choice_available_text) as ZCCustomTextView

                // The other-choice box takes a single line of free text for the allow-other option
                // and gets the shared focus handling together with this row's mandatory alert.
                allowOtherChoiceEdittext.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                allowOtherChoiceEdittext.setSingleLine(true)

                setFieldProperties(allowOtherChoiceEdittext, choiceMandatoryAlertView)

                // Picker path: the inline list is hidden and the read-only edit text shown.
                if (!(zcFieldType == ZCFieldType.RADIO) || zcField.isLookup || choiceList.size > inlineChoiceMaxCount) {
                    inlineChoiceListView.visibility = View.GONE
                    choiceEditText.visibility = View.VISIBLE
                    val bottomSheetFragment = bottomSheetDialogFragment
                    if (bottomSheetFragment != null) {
                        if (bottomSheetFragment.isVisible) {
                            if (bottomSheetFragment is SingleSelectBottomSheetFragment) {
                                if (zcField.isSubformField) {
                                    ZCBaseUtil.setUserObject("CHOICE_FIELD_UI_OBJECT" + zcField.fieldName, this)
                                }
                                bottomSheetFragment.refreshChoices()
                            }
                        }
                    }
                    // Opening the picker: focus is pulled to the row, the keyboard is hidden if
                    // anything holds focus, and the mandatory alert is hidden. Then recValue, the
                    // field, the fragment and, for subform fields, this row are published under
                    // string keys in ZCBaseUtil's user-object store. A sheet that is already
                    // visible stops the click at that point.
                    val clickListener = View.OnClickListener { v ->
                        requestFocus()
                        val choices = recValue!!.choices
                        if (mActivity!!.currentFocus != null) {
                            val inputManager = mActivity!!.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            inputManager.hideSoftInputFromWindow(mActivity!!.currentFocus!!.windowToken, 0)
                        }
                        if (choiceMandatoryAlertView.visibility == View.VISIBLE) {
                            choiceMandatoryAlertView.visibility = View.GONE
                            if (zcField.type != ZCFieldType.DROPDOWN) {
                                clearColorFiter(choiceEditText)
                            }
                        }

                        ZCBaseUtil.setUserObject("choiceValue", recValue)

                        if (zcField.isSubformField) {
                            ZCBaseUtil.setUserObject("CHOICE_FIELD_UI_OBJECT" + zcField.fieldName, this@ConnectionZCFieldLayout)
                        }
                        ZCBaseUtil.setUserObject("FORM_FRAGMENT_OBJ", fragment)
                        ZCBaseUtil.setUserObject("choiceValue", recValue)
                        ZCBaseUtil.setUserObject("LOOKUP_FIELD", zcField)
                        if (bottomSheetDialogFragment != null) {
                            if (bottomSheetDialogFragment!!.isVisible) {
                                return@OnClickListener
                            }
                        }

                        // Each tap that gets this far builds a fresh
                        // SingleSelectBottomSheetFragment from the fragment's application,
                        // connection and form. The sheet is kept in bottomSheetDialogFragment for
                        // the visibility check above.
                        bottomSheetDialogFragment = SingleSelectBottomSheetFragment(fragment, recValue, formLayoutType, fragment.zcApplication, fragment.zcConnection, fragment.zcConnectionForm)
                        bottomSheetDialogFragment!!.show(mActivity!!.supportFragmentManager, bottomSheetDialogFragment!!.tag)
                    }

                    // The container and the edit text share one listener, so a tap anywhere on the
                    // value area opens the picker.
                    choiceValueContainerLayout.setOnClickListener(clickListener)
                    choiceEditText.setOnClickListener(clickListener)

                    // Inline help text for description type 2. In side-by-side layouts, tapping
                    // the help text also opens the picker.
                    if (zcField.descriptiontype == 2) {
                        val helpTextLayout = v!!.findViewById<View>(R.id.toolTipViewLayout) as LinearLayout
                        val helpTextTV = helpTextLayout.findViewById<View>(R.id.ToolTipTextView) as ZCCustomTextView
                        helpTextLayout.visibility = View.VISIBLE
                        if (formLayoutType == 3 || formLayoutType == 2) {
                            helpTextTV.setPaddingRelative((5 * scale + 0.5).toInt(), 0, (5 * scale + 0.5).toInt(), (5 * scale + 0.5).toInt())
                        }
                        helpTextTV.text = zcField.descriptionMessage
                        helpTextTV.setTextColor(resources.getColor(R.color.form_tooltip_message_color))
                        if (formLayoutType == 2 || formLayoutType == 3) {
                            helpTextLayout.setOnClickListener(clickListener)
                        }
                    }
                } else {
                    // Inline list path. Choices are drawn in an expanded list, with a negative 5dp
                    // start margin in layout 1 and a positive 5dp margin otherwise. Both
                    // setMargins and marginStart are set, so the offset also holds in
                    // right-to-left layouts.
                    inlineChoiceListView.visibility = View.VISIBLE
                    if (formLayoutType == 1) {
                        val params = inlineChoiceListView.layoutParams as LinearLayout.LayoutParams
                        params.setMargins(ZCBaseUtil.dp2px(-5, context), 0, 0, 0)
                        params.marginStart = ZCBaseUtil.dp2px(-5, context)
                    } else {
                        val params = inlineChoiceListView.layoutParams as LinearLayout.LayoutParams
                        params.setMargins(ZCBaseUtil.dp2px(5, context), 0, 0, 0)
                        params.marginStart = ZCBaseUtil.dp2px(5, context)
                    }
                    choiceEditText.visibility = View.GONE
                    // With no choices, a 'no choices' message replaces the list.
                    if (choiceList.size == 0) {
                        noChoicesAvailableTextVW.visibility = View.VISIBLE
                        inlineChoiceListView.visibility = View.GONE
                    } else {
                        noChoicesAvailableTextVW.visibility = View.GONE
                        inlineChoiceListView.visibility = View.VISIBLE
                        // The adapter receives the current choices and the selected value, so the
                        // list opens with the existing selection checked.
                        val singleSelectAdapter = SingleSelectAdapter.getInstance(mActivity, recValue!!.choices, recValue!!.choiceValue, false, zcFieldType, true, formLayoutType)
                        inlineChoiceListView.setExpanded(true)
                        inlineChoiceListView.adapter = singleSelectAdapter
                        // If the saved selection is the allow-other key, the typed text is
                        // restored and its box shown.
                        if (recValue!!.choiceValue != null) {
                            if (recValue!!.choiceValue!!.key == ZCRecordValue.allowOtherChoiceKey) {
                                allowOtherChoiceEdittext.setText(recValue!!.otherChoiceValue)
                                allowOtherEditTextLayout.visibility = View.VISIBLE
                            } else {
                                allowOtherEditTextLayout.visibility = View.GONE
                            }
                        }
                    }
                    // Item taps toggle the adapter's checked item and mirror the result into
                    // recValue and the display edit text. The keyboard is hidden first, since the
                    // list itself takes no typing.
                    inlineChoiceListView.setOnItemClickListener { parent, view, position, id ->
                        fragment.exitFormWithAlert = true
                        requestFocus()
                        if (mActivity!!.currentFocus != null) {
                            val inputManager = mActivity!!.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            inputManager.hideSoftInputFromWindow(mActivity!!.currentFocus!!.windowToken, 0)
                        }
                        val adapter = inlineChoiceListView.adapter as SingleSelectAdapter
                        // checkedItem is null-checked below, which covers a tap that leaves
                        // nothing selected.
                        adapter.toggleChecked(position)
                        val checkedItem = adapter.checkedItem
                        val showToolTip: Boolean
                        if (checkedItem != null) {
                            // Choosing allow-other clears and shows the text box and stores the
                            // key as the choice. otherChoiceValue is filled later by the box's
                            // watcher.
                            if (checkedItem.key == ZCRecordValue.allowOtherChoiceKey) {
                                allowOtherChoiceEdittext.setText("")
                                allowOtherEditTextLayout.visibility = View.VISIBLE
                                choiceEditText.setText(checkedItem.value)
                                allowOtherEditTextLayout.clearFocus()
                                val inputManager = mActivity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                // Focus and the keyboard are deferred by 100 ms so the just-shown
                                // box has been laid out before they are requested.
                                allowOtherChoiceEdittext.postDelayed({
                                    allowOtherChoiceEdittext.requestFocus()
                                    inputManager.showSoftInput(allowOtherChoiceEdittext, 0)
                                }, 100L)
                                recValue!!.choiceValue = checkedItem
                                showToolTip = false
                            } else {
                                // Any other item hides the box, drops the old typed text and shows
                                // the item's display value.
                                allowOtherEditTextLayout.visibility = View.GONE
                                recValue!!.choiceValue = checkedItem
                                recValue!!.otherChoiceValue = null
                                choiceEditText.setText(checkedItem.displayValue)
                                showToolTip = true
                            }
                        } else {
                            // Deselecting clears the display text, the choice and the typed text.
                            allowOtherEditTextLayout.visibility = View.GONE
                            choiceEditText.setText("")
                            recValue!!.choiceValue = null
                            recValue!!.otherChoiceValue = null
                            showToolTip = true
                        }
                        // previousRecordValue follows the new choice only for single-choice types
                        // and only outside a rule run. Field actions then run under the same
                        // isRulesRunning guard as text input.
                        if (!fragment.isRulesRunning && ZCFieldType.isSingleChoiceField(zcField.type)) {
                            zcField.previousRecordValue!!.choiceValue = zcField.recordValue!!.choiceValue
                        }
                        if (zcField.isFieldActionsExists && zcField.isConditionField && !fragment.isRulesRunning) {
                            fragment.isRulesRunning = true
                            zcField.executeFieldActions()
                            fragment.reBuildUI()
                            fragment.isRulesRunning = false
                        }
                        // For popup help (description type 1), a tooltip is anchored to the label
                        // after a normal choice or a deselection. It is skipped while one is
                        // already showing and dismissed after 3000 ms through a Handler on the
                        // calling thread's looper.
                        if (zcField.descriptiontype == 1 && showToolTip) {
                            if (toolTipPopUpWindow == null || !toolTipPopUpWindow!!.isShowing) {
                                constructToolTipPopupWindow(choiceDisplayNameTextVw, true)
                                Handler().postDelayed({ toolTipPopUpWindow?.dismiss() }, 3000L)
                            }
                        }
                        // checkAndCallOnUserInput is skipped for the allow-other item, whose value
                        // is filled in later by the text box.
                        if (checkedItem == null || checkedItem.key != ZCRecordValue.allowOtherChoiceKey) {
                            fragment.checkAndCallOnUserInput(zcField)
                        }
                    }
                    if (zcField.descriptiontype == 2) {
                        val inlineChoicehelpTextLayout = v!!.findViewById<View>(R.id.inlineChoiceToolTipViewLayout) as LinearLayout
                        val inlineChoiceHelpTextTV = inlineChoicehelpTextLayout.findViewById<View>(R.id.ToolTipTextView) as ZCCustomTextView
                        inlineChoicehelpTextLayout.visibility = View.VISIBLE
                        if (formLayoutType == 3 || formLayoutType == 2) {
                            inlineChoiceHelpTextTV.setPaddingRelative((5 * scale + 0.5).toInt(), 0, (5 * scale + 0.5).toInt(), (5 * scale + 0.5).toInt())
                        }
                        inlineChoiceHelpTextTV.text = zcField.descriptionMessage
                        inlineChoiceHelpTextTV.setTextColor(resources.getColor(R.color.form_tooltip_message_color))
                    }
                }

                // Each edit in the allow-other box sets exitFormWithAlert, and the finished text
                // is stored into otherChoiceValue in afterTextChanged.
                allowOtherChoiceEdittext.addTextChangedListener(object : TextWatcher {
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        fragment.exitFormWithAlert = true
                    }

                    override fun afterTextChanged(s: Editable) {
                        recValue!!.otherChoiceValue = s.toString()
                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                    }
                })

                // Restores an existing selection into the display text for non-lookup,
                // non-external fields.
                if (recValue!!.choiceValue != null && !zcField.isLookup && zcField.type != ZCFieldType.EXTERNAL_FIELD) {
                    if (recValue!!.choiceValue!!.key == ZCRecordValue.allowOtherChoiceKey) {
                        // For the allow-other key, the inline radio case shows the option's label
                        // plus the typed text in its box. Otherwise the typed text itself becomes
                        // the displayed value and the box stays hidden.
                        if (zcField.type == ZCFieldType.RADIO && recValue!!.choices.size <= inlineChoiceMaxCount) {
                            choiceEditText.setText(recValue!!.choiceValue!!.value)
                            allowOtherEditTextLayout.visibility = View.VISIBLE
                            allowOtherChoiceEdittext.setText(recValue!!.otherChoiceValue)
                        } else {
                            choiceEditText.setText(recValue!!.otherChoiceValue)
                            allowOtherChoiceEdittext.setText(recValue!!.otherChoiceValue)
                            allowOtherEditTextLayout.visibility = View.GONE
                        }
                    } else {
                        // A plain key is shown only if it still appears among the current choices;
                        // a saved key missing from choiceList leaves the text empty so the hint
                        // shows. Lookup and USERS fields skip that check and show the stored
                        // display value directly.
                        val key = recValue!!.choiceValue!!.key
                        val value = recValue!!.choiceValue!!.displayValue
                        if (!zcField.isLookup && zcField.type != ZCFieldType.USERS) {
                            for (choice in choiceList) {
                                if (choice != null && choice.key == key) {
                                    choiceEditText.setText(value)
                                    break
                                }
                            }
                        } else {
                            choiceEditText.setText(value)
                        }
                    }
                } else if (recValue!!.choiceValue != null) {
                    // Lookup and external fields show the stored display value as it is. An empty
                    // underlying value also clears the hint, so the box appears blank.
                    choiceEditText.setText(recValue!!.choiceValue!!.displayValue)
                    if (recValue!!.choiceValue!!.value.isEmpty()) {
                        choiceEditText.hint = ""
                    }
                }
                addView(fieldLinearlayout)
            }

        // CheckBox

            ZCFieldType.CHECKBOXES -> {
                // Multi-select row. Selections are joined into one read-only edit text, and taps
                // open MultiSelectBottomSheetFragment; the inline list is set to GONE for this
                // type.
                var choiceValues = ""
                val choiceEditText: ZCCustomEditText
                val choiceDisplayNameTextVw: ZCCustomTextView
                if (formLayoutType == 3 || formLayoutType == 2) {
                    v = inflater.inflate(R.layout.android_choice_field_layout_right_left, null)
                    choiceDisplayNameTextVw = v!!.findViewById<View>(R.id.fieldDispalyName) as ZCCustomTextView
                    setGravityForDisplayName(choiceDisplayNameTextVw)
                } else {
                    v = inflater.inflate(R.layout.android_choice_field_layout_top_bottom, null)
                    choiceDisplayNameTextVw = v!!.findViewById<View>(R.id.fieldDispalyName) as ZCCustomTextView
                    choiceDisplayNameTextVw.setTextColor(Color.parseColor("#" + fieldNameColor))
                    choiceDisplayNameTextVw.setTextSize(TypedValue.COMPLEX_UNIT_SP, fieldNameSize.toFloat())
                }
                // The container is fetched before the label is styled; the label and value setup
                // otherwise mirrors the dropdown row.
                fieldLinearlayout = v!!.findViewById<View>(R.id.linearlayoutForChoiceField) as LinearLayout

                choiceDisplayNameTextVw.text = Html.fromHtml(displayName)
                choiceDisplayNameTextVw.gravity = layoutGravity
                choiceDisplayNameTextVw.setTextStyle(ZCCustomTextStyle.BOLD)

                if (formLayoutType == 3 || formLayoutType == 2) {
                    measureAndSetFieldValueLayoutMinHeight(choiceDisplayNameTextVw)
                }
                // As in the dropdown row, the value edit text has no cursor and no focus.
                choiceEditText = v!!.findViewById<View>(R.id.fieldValueEditText) as ZCCustomEditText
                if (formLayoutType == 1) {
                    choiceEditText.setTextColor(Color.parseColor("#" + fieldValueColor))
                    choiceEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fieldValueSize.toFloat())
                }
                choiceEditText.isCursorVisible = false
                choiceEditText.isFocusable = false
                choiceEditText.isClickable = false
                if (formLayoutType == 3 || formLayoutType == 2) {
                    choiceEditText.hint = "-" + mActivity!!.resources.getString(R.string.ui_label_select) + "-"
                } else {
                    choiceEditText.hint = "-" + mActivity!!.resources.getString(R.string.ui_label_select) + "-"
                }

                val dropDownLayout = v!!.findViewById<View>(R.id.dropdownIconLayout) as LinearLayout
                val rigthPadding = (15 * scale + 0.5).toInt()

                val finalRightPadding = choiceEditText.paddingRight
                val finalLeftPadding = choiceEditText.paddingLeft
                val finalTopPadding = choiceEditText.paddingTop
                val finalbottomPadding = choiceEditText.paddingBottom
                // With this branch's CHECKBOXES type the first test fails, so the choice count
                // decides. Up to five choices just clear the text; six or more add the 15dp arrow
                // padding and show the dropdown icon.
                if (!(zcField.type == ZCFieldType.CHECKBOXES)
                    && recValue!!.choices.size > 0) {

                    choiceEditText.setPaddingRelative(finalLeftPadding, finalTopPadding, finalRightPadding + rigthPadding, finalbottomPadding)
                    dropDownLayout.visibility = View.VISIBLE
                } else {
                    if (recValue!!.choices.size <= inlineChoiceMaxCount) {
                        choiceEditText.setText("")
                    } else {
                        choiceEditText.setPaddingRelative(finalLeftPadding, finalTopPadding, finalRightPadding + rigthPadding, finalbottomPadding)
                        dropDownLayout.visibility = View.VISIBLE
                    }
                }

                // Side-by-side layouts pad the execution loader's end by the edit text's current
                // end padding plus 8dp. For example, 45 px of padding at density 3 gives 45 + 24 =
                // 69 px.
                if (formLayoutType == 2 || formLayoutType == 3) {
                    val rightDropdownMargin = choiceEditText.paddingRight + (8 * scale + 0.5f).toInt()
                    val executionLoaderLayout = v!!.findViewById<View>(R.id.fieldExecutionLoader) as LinearLayout
                    executionLoaderLayout.setPaddingRelative(0, 0, rightDropdownMargin, 0)
                }

                // Selections are shown by display value joined with ", ". One selection is shown
                // as it is, three selections A, B, C become "A, B, C", and none leaves the text
                // empty for the hint.
                val selectedChoiceValues = recValue!!.choiceValues

                if (selectedChoiceValues.size == 1) {
                    choiceEditText.setText(selectedChoiceValues[0].displayValue)
                } else if (selectedChoiceValues.size > 1) {
                    for (i in selectedChoiceValues.indices) {
                        if (i == 0) {
                            choiceValues += selectedChoiceValues[i].displayValue
                        } else {
                            choiceValues += ", " + selectedChoiceValues[i].displayValue
                        }
                    }
                    choiceEditText.setText(choiceValues)
                }
                val mandatoryAlertView = v!!.findViewById<View>(R.id.mandatoryAlertView) as LinearLayout
                val mandatoryAlertTextView = v!!.findViewById<View>(R.id.mandatoryAlertTextView) as ZCCustomTextView
                if (formLayoutType == 2 || formLayoutType == 3) {
                    mandatoryAlertTextView.setPaddingRelative((5 * scale + 0.5).toInt(), 0, (5 * scale + 0.5).toInt(), (5 * scale + 0.5).toInt())
                }
                val choiceValueContainerLayout = v!!.findViewById<View>(R.id.fieldValueContainerLayout) as LinearLayout

                val inlineChoiceListView = v!!.findViewById<View>(R.id.inlineChoiceListView) as ExpandableHeightListViewConditions
                val noChoicesAvailableTextVW = v!!.findViewById<View>(R.id.no_choice_available_text) as ZCCustomTextView


                // The picker path is the only one for this type: the inline list is hidden and the
                // edit text shown.
                val choices = recValue!!.choices
                inlineChoiceListView.visibility = View.GONE
                choiceEditText.visibility = View.VISIBLE
                val bottomSheetFragment = bottomSheetDialogFragment
                if (bottomSheetFragment != null) {
                    if (bottomSheetFragment.isVisible) {
                        if (bottomSheetFragment is MultiSelectBottomSheetFragment) {
                            if (zcField.isSubformField) {
                                ZCBaseUtil.setUserObject("CHOICE_FIELD_UI_OBJECT" + zcField.fieldName, this)
                            }
                            bottomSheetFragment.refreshChoices()
                        }
                    }
                }
                // Same publishing sequence as the single-select picker, with the current
                // selections also handed to the fragment as tempChoices before the sheet opens.
                // Here the mandatory alert's colour filter is cleared too.
                val clickListener = View.OnClickListener { v ->
                    requestFocus()
                    if (mandatoryAlertView.visibility == View.VISIBLE) {
                        mandatoryAlertView.visibility = View.GONE
                        clearColorFiter(choiceEditText)
                    }

                    ZCBaseUtil.setUserObject("choiceValue", recValue)
                    zcFormMethodInterface!!.tempChoices = recValue!!.choiceValues
                    if (zcField.isSubformField) {
                        ZCBaseUtil.setUserObject("CHOICE_FIELD_UI_OBJECT" + zcField.fieldName, this@ConnectionZCFieldLayout)
                    }
                    ZCBaseUtil.setUserObject("LOOKUP_FIELD", zcField)
                    ZCBaseUtil.setUserObject("FORM_FRAGMENT_OBJ", fragment)
                    if (bottomSheetDialogFragment != null) {
                        if (bottomSheetDialogFragment!!.isVisible) {
                            return@OnClickListener
                        }
                    }
                    // A fresh MultiSelectBottomSheetFragment is created for each accepted tap and
                    // remembered for the visibility guard.
                    bottomSheetDialogFragment = MultiSelectBottomSheetFragment(fragment, recValue, formLayoutType, fragment.zcApplication, fragment.zcConnection, fragment.zcConnectionForm)
                    bottomSheetDialogFragment!!.show(mActivity!!.supportFragmentManager, bottomSheetDialogFragment!!.tag)

                }
                // Inline help for description type 2. In side-by-side layouts, tapping it opens
                // the picker as well.
                if (zcField.descriptiontype == 2) {
                    val helpTextLayout = v!!.findViewById<View>(R.id.toolTipViewLayout) as LinearLayout
                    val helpTextTV = helpTextLayout.findViewById<View>(R.id.ToolTipTextView) as ZCCustomTextView
                    helpTextLayout.visibility = View.VISIBLE
                    if (formLayoutType == 3 || formLayoutType == 2) {
                        helpTextTV.setPaddingRelative((5 * scale + 0.5).toInt(), 0, (5 * scale + 0.5).toInt(), (5 * scale + 0.5).toInt())
                    }
                    helpTextTV.text = zcField.descriptionMessage
                    helpTextTV.setTextColor(resources.getColor(R.color.form_tooltip_message_color))
                    if (formLayoutType == 2 || formLayoutType == 3) {
                        helpTextLayout.setOnClickListener(clickListener)
                    }
                }
                // The listener is bound to both the container and the edit text, so any tap on the
                // value area opens the picker.
                choiceValueContainerLayout.setOnClickListener(clickListener)
                choiceEditText.setOnClickListener(clickListener)

                addView(fieldLinearlayout)

            }

            else -> {
            }
        }
        // Hidden and disabled flags are applied only after the children exist, because
        // setFieldEnabled looks them up in v and child 0.
        setFieldVisiblity(zcField)
        if (zcField.isDisabled) {
            setFieldEnabled(false)
        } else {
            setFieldEnabled(true)
        }
    }

    /**
     * Appends an HTML font tag with a colour and " *" for Html.fromHtml to render. For example,
     * "Name" becomes "Name<font color=#ea3030> *</font>".
     */
    private fun addMandatorySymbolToDisplayName(displayName: String): String {
        return "$displayName<font color=#ea3030> *</font>"
    }

    /**
     * Side-by-side label alignment. Type 2 aligns the label and its text to the view start; any
     * other type aligns them to the view end. Both follow the layout direction.
     */
    @SuppressLint("NewApi")
    private fun setGravityForDisplayName(displayNameTextVw: ZCCustomTextView) {
        val displayNameParams = displayNameTextVw.layoutParams as LinearLayout.LayoutParams

        if (formLayoutType == 2) {
            displayNameParams.gravity = Gravity.START
            displayNameTextVw.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        } else {
            displayNameParams.gravity = Gravity.END
            displayNameTextVw.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
        }
    }

    /**
     * Measures the label against 40% of the display width minus the 18dp card margin, and raises
     * the field layout's minimum height to match when the label is taller than 48dp. At 1080 px
     * and density 3, (1080 - 54) * 0.4 gives a 410 px width; a 200 px label sets the minimum to
     * 200, while a 120 px one is under 144 and changes nothing.
     */
    private fun measureAndSetFieldValueLayoutMinHeight(displayNameTextVw: ZCCustomTextView) {
        displayNameTextVw.measure(View.MeasureSpec.makeMeasureSpec(((defaultDisplay!!.width - (formCardRightLeftMargin * scale + 0.5f).toInt()) * 0.4).toInt(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val height = displayNameTextVw.measuredHeight
        val minimumMarginHeight = (48 * scale + 0.5f).toInt()
        val fieldLayout = v!!.findViewById<View>(R.id.fieldLayout) as LinearLayout
        if (height > minimumMarginHeight) {
            fieldLayout.minimumHeight = height
        }
    }

    /**
     * Wires an edit text's focus, IME-done and long-press behaviour. It is used for the
     * single-line value and for the other-choice box.
     */
    private fun setFieldProperties(singleLineEditText: ZCCustomEditText, mandatoryAlertView: LinearLayout) {
        // Focus handling, in order. Popup help for description type 1 is rebuilt on focus and
        // dismissed on blur. Unless back was pressed, the fragment's extra bar and the keyboard
        // are hidden when the activity's focus is not a ZCCustomEditText. The back flag is then
        // reset for the next focus change.
        singleLineEditText.setOnFocusChangeListener(View.OnFocusChangeListener { view, hasFocus ->

            if (zcField.descriptiontype == 1) {
                if (hasFocus) {
                    if (toolTipPopUpWindow != null && toolTipPopUpWindow!!.isShowing) {
                        toolTipPopUpWindow!!.dismiss()
                    }
                    constructToolTipPopupWindow(view, false)
                } else {
                    if (toolTipPopUpWindow != null && toolTipPopUpWindow!!.isShowing) {
                        toolTipPopUpWindow!!.dismiss()
                    }
                }
            }

            if (!fragment.isBackButtonPressed) {
                if (mActivity!!.currentFocus !is ZCCustomEditText) {
                    val barView = fragment.extraView
                    if (barView != null) {
                        barView.visibility = View.GONE
                    }

                    // The fragment is told to skip its keyboard-hide focus handling before the
                    // keyboard is closed here.
                    fragment.setIgnoreOnSoftKeyBoardHideFocusHandling(true)
                    val inputManager = mActivity!!.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(view.windowToken, 0)
                }
            }
            fragment.isBackButtonPressed = false
            // On blur outside a rebuild, the record value is flagged through setChoiceValueChange.
            // On focus, or on any change during a rebuild, the mandatory alert and its colour
            // filter are cleared.
            if (!hasFocus && !fragment.isRebuildingUI) {
                recValue!!.setChoiceValueChange(true, false)
            } else {

                if (mandatoryAlertView.visibility == View.VISIBLE) {
                    mandatoryAlertView.visibility = View.GONE
                    if (zcField.type != ZCFieldType.DROPDOWN) {
                        clearColorFiter(singleLineEditText)
                    }
                }
                if (formLayoutType == 2 || formLayoutType == 3) {
                    isLongPress = false

                } else {
                    // In layout 1, the fragment is told which field gained focus and its on-screen
                    // y whenever ZCFormUtil reports a keyboard height of 0. Number and phone
                    // fields use the number-pad measurement.
                    if (ZCFieldType.isNumberField(zcField.type) || ZCFieldType.PHONE_NUMBER == zcField.type) {
                        if (ZCFormUtil.getKeyboardHeightForNumberPad(mActivity!!) == 0) {
                            fragment.setFocusedField(zcField)
                            val screenCordinate = IntArray(2)
                            view.getLocationOnScreen(screenCordinate)
                            fragment.setfocusedFieldLocation(screenCordinate[1])
                        }
                    } else if (ZCFormUtil.getKeyboardHeight(fragmentContext!!) == 0) {
                        fragment.setFocusedField(zcField)
                        val screenCordinate = IntArray(2)
                        view.getLocationOnScreen(screenCordinate)
                        fragment.setfocusedFieldLocation(screenCordinate[1])
                    }
                }
            }
        })

        // On IME 'done', the application dashboard's bottom bar is restored when applicable and
        // focus moves to the row. Returning false leaves the action unconsumed, so default
        // handling still runs.
        singleLineEditText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val helper = ZCBaseDelegate.getHelper(UIProjectHelper::class.java)
                if (helper.isApplicationDashBoardActivity(mActivity!!)) {
                    helper.makeBottomBarVisibileForApplicationDashBoard(mActivity!!)
                }

                requestFocus()
            }
            false
        }

        singleLineEditText.setOnLongClickListener(View.OnLongClickListener { v ->
            isLongPress = true
            // Returning false lets the platform's own long-press handling continue after the flag
            // is set.
            false
        })
    }


    /**
     * Builds a 16-size font-icon drawable for the password 'show' glyph in the dropdown-arrow
     * colour, with 8dp of end padding.
     */
    private fun getPasswordShowDrawable(): FontIconDrawable {
        val passwordVisibleDrawable = FontIconDrawable(mActivity!!, mActivity!!.resources.getString(R.string.icon_password_show), 16, mActivity!!.resources.getColor(R.color.form_dropdown_arrow_color))
        passwordVisibleDrawable.setPadding(0, 0, ZCBaseUtil.dp2px(8, mActivity), 0)
        return passwordVisibleDrawable
    }

    /**
     * Same construction as the show drawable, using the 'hide' glyph.
     */
    private fun getPasswordHideDrawable(): FontIconDrawable {
        val passwordHideDrawable = FontIconDrawable(mActivity!!, mActivity!!.resources.getString(R.string.icon_password_hide), 16, mActivity!!.resources.getColor(R.color.form_dropdown_arrow_color))
        passwordHideDrawable.setPadding(0, 0, ZCBaseUtil.dp2px(8, mActivity), 0)
        return passwordHideDrawable
    }

    /**
     * Replaces the edit text's filters. Number fields get a digits filter bounded by maxChar and
     * maxDecimalCharLength; currency fields also pass the number format; all other types go
     * through setMaxChar.
     */
    fun setMaxCharInputFilter(editText: ZCCustomEditText) {
        if (ZCFieldType.isNumberField(zcField.type)) {
            if (ZCFieldType.CURRENCY == zcField.type) {
                val filter = CurrencyDigitsInputFilter(zcField.maxChar, zcField.maxDecimalCharLength, zcField.numberFormat)
                editText.filters = arrayOf<InputFilter>(filter)
            } else {
                val filter = DecimalDigitsInputFilter(zcField.maxChar, zcField.maxDecimalCharLength)
                editText.filters = arrayOf<InputFilter>(filter)
            }
        } else {
            editText.filters = setMaxChar(zcField.maxChar)

        }
    }

    /**
     * Builds a LengthFilter of maxChar for every type except multi-line and rich text, which get
     * an empty array and so no length limit. A maxChar of 0 makes LengthFilter reject all input.
     */
    private fun setMaxChar(maxChar: Int): Array<InputFilter> {
        val filter: Array<InputFilter>

        if (zcField.type != ZCFieldType.MULTI_LINE && zcField.type != ZCFieldType.RICH_TEXT) {
            filter = arrayOf(InputFilter.LengthFilter(maxChar))
        } else {
            filter = arrayOf()

        }

        return filter
    }

    /**
     * Acts only in layout 1: it clears any colour filter on the edit text's background drawable
     * and reapplies that drawable.
     */
    fun clearColorFiter(editText: ZCCustomEditText) {
        if (formLayoutType == 1) {
            val textFieldDrawable = editText.background
            textFieldDrawable.clearColorFilter()
            editText.setBackgroundDrawable(textFieldDrawable)
        }
    }

    /**
     * Builds a new tooltip popup in the shared companion slot and shows it above or below the
     * anchor, replacing the earlier reference. The focus handler dismisses a showing popup before
     * calling. The context must be an Activity, since it is cast to reach the inflater.
     */
    fun constructToolTipPopupWindow(editTextView: View, isFromNumberField: Boolean) {
        toolTipPopUpWindow = PopupWindow(context)
        val editTextPosition = IntArray(2)
        editTextView.getLocationOnScreen(editTextPosition)
        val layoutInflater = context as Activity
        val linearLayout = layoutInflater.layoutInflater.inflate(R.layout.tooltip_message_with_arrowup_popup, null)
        val tooltipMessageTextVW = linearLayout.findViewById<View>(R.id.toolTip_Text_message) as ZCCustomTextView
        tooltipMessageTextVW.text = zcField.descriptionMessage
        tooltipMessageTextVW.setTextColor(Color.WHITE)
        // A transparent window background leaves the message's own tooltip drawable and the arrow
        // views as the visible shape.
        toolTipPopUpWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        tooltipMessageTextVW.setBackgroundDrawable(resources.getDrawable(R.drawable.tooltip_popup))

        // Both arrows get the same fill with no stroke or shadow; only one is made visible,
        // depending on placement.
        val arrowUpView = linearLayout.findViewById<View>(R.id.TooltipArrow_Up) as CustomTooltipArrowView
        arrowUpView.setFillColorArrow(Color.parseColor("#616161"))
        arrowUpView.strokeWidth = 0.0
        arrowUpView.setDisableArrowShadowLayer(true)
        val arrowDownView = linearLayout.findViewById<View>(R.id.TooltipArrow_Down) as CustomTooltipArrowView
        arrowDownView.setFillColorArrow(Color.parseColor("#616161"))
        arrowDownView.strokeWidth = 0.0
        arrowDownView.setDisableArrowShadowLayer(true)

        toolTipPopUpWindow!!.contentView = linearLayout
        // Outside touches dismiss the popup.
        toolTipPopUpWindow!!.isOutsideTouchable = true
        tooltipMessageTextVW.elevation = 3 * scale

        // measure(0, 0) passes UNSPECIFIED specs, giving the popup's and the anchor's natural
        // sizes before either is laid out.
        linearLayout.measure(0, 0)
        editTextView.measure(0, 0)
        val toolTipMessageMeasuredHeight = linearLayout.measuredHeight
        // If the anchor's screen y exceeds the keyboard height reported by ZCFormUtil, the popup
        // goes above the field with the down arrow; otherwise it goes below with the up arrow.
        if (editTextPosition[1] > ZCFormUtil.getKeyboardHeight(mActivity!!)) {
            arrowUpView.visibility = View.GONE
            arrowDownView.visibility = View.VISIBLE
            if (formLayoutType == 2 || formLayoutType == 3) {
                if (isFromNumberField) {
                    if (formLayoutType == 2) {
                        val params = arrowDownView.layoutParams as FrameLayout.LayoutParams
                        params.gravity = Gravity.BOTTOM or Gravity.LEFT
                        params.leftMargin = (10 * scale).toInt()
                        // Placement above the field subtracts the anchor height, the popup height
                        // and a 45dp gap from the anchor's scroll position.
                        toolTipPopUpWindow!!.showAsDropDown(editTextView, (10 * scale).toInt(), editTextView.scrollY - editTextView.height - linearLayout.height - (45 * scale).toInt(), Gravity.TOP or Gravity.LEFT)
                    } else {
                        val params = arrowDownView.layoutParams as FrameLayout.LayoutParams
                        params.gravity = Gravity.BOTTOM or Gravity.RIGHT
                        params.rightMargin = (20 * scale).toInt()
                        // Layout 3 pins the arrow 20dp from the right edge and shifts the popup
                        // left by its full measured width.
                        toolTipPopUpWindow!!.showAsDropDown(editTextView, -linearLayout.measuredWidth, editTextView.scrollY - editTextView.height - linearLayout.height - (45 * scale).toInt(), Gravity.TOP or Gravity.RIGHT)
                    }
                } else {
                    // Side-by-side anchors that are not number fields are offset to 40% of the
                    // screen width plus 10dp, the same 0.4 share used for the label column.
                    toolTipPopUpWindow!!.showAsDropDown(editTextView, (resources.displayMetrics.widthPixels * 0.4).toInt() + (10 * scale + 0.5f).toInt(), editTextView.scrollY - editTextView.height - linearLayout.height - (45 * scale).toInt(), Gravity.TOP or Gravity.LEFT)
                }
            } else {
                if (isFromNumberField) {
                    val params = arrowDownView.layoutParams as FrameLayout.LayoutParams
                    params.gravity = Gravity.BOTTOM or Gravity.LEFT
                    params.leftMargin = (10 * scale).toInt()
                    // Number-field anchors in layout 1 set the arrow 10dp in from the left, place
                    // the popup 20dp in, and use measured heights for the vertical offset.
                    toolTipPopUpWindow!!.showAsDropDown(editTextView, (20 * scale).toInt(), editTextView.scrollY - editTextView.measuredHeight - toolTipMessageMeasuredHeight, Gravity.TOP or Gravity.LEFT)
                } else if (zcField.type == ZCFieldType.NAME || zcField.type == ZCFieldType.ADDRESS || zcField.type == ZCFieldType.URL) {
                    // In layout 1 the popup is centred on the field container and shifted 10dp
                    // left. A 1000 px container and a 400 px popup at density 3 give 500 - 200 -
                    // 30 = 270 px.
                    toolTipPopUpWindow!!.showAsDropDown(editTextView, fieldLinearlayout!!.width / 2 - linearLayout.measuredWidth / 2 - (10 * scale).toInt(), editTextView.scrollY - editTextView.measuredHeight - linearLayout.height - (45 * scale).toInt(), Gravity.TOP or Gravity.LEFT)
                } else {
                    toolTipPopUpWindow!!.showAsDropDown(editTextView, fieldLinearlayout!!.width / 2 - linearLayout.measuredWidth / 2 - (10 * scale).toInt(), editTextView.scrollY - editTextView.measuredHeight - toolTipMessageMeasuredHeight, Gravity.TOP or Gravity.LEFT)
                }
            }
        } else {
            // Placement below the field reuses the same horizontal offsets, with the anchor's
            // scroll position alone as the y offset.
            arrowUpView.visibility = View.VISIBLE
            arrowDownView.visibility = View.GONE
            if (formLayoutType == 2 || formLayoutType == 3) {
                if (isFromNumberField) {
                    if (formLayoutType == 2) {
                        val params = arrowUpView.layoutParams as FrameLayout.LayoutParams
                        params.gravity = Gravity.TOP or Gravity.LEFT
                        params.leftMargin = (10 * scale).toInt()
                        toolTipPopUpWindow!!.showAsDropDown(editTextView, (10 * scale).toInt(), editTextView.scrollY, Gravity.TOP or Gravity.LEFT)
                    } else {
                        val params = arrowUpView.layoutParams as FrameLayout.LayoutParams
                        params.gravity = Gravity.TOP or Gravity.RIGHT
                        params.rightMargin = (20 * scale).toInt()
                        toolTipPopUpWindow!!.showAsDropDown(editTextView, -linearLayout.measuredWidth, editTextView.scrollY, Gravity.TOP or Gravity.RIGHT)
                    }
                } else {
                    toolTipPopUpWindow!!.showAsDropDown(editTextView, (resources.displayMetrics.widthPixels * 0.4).toInt() + (10 * scale + 0.5f).toInt(), editTextView.scrollY, Gravity.TOP or Gravity.LEFT)
                }
            } else {
                if (isFromNumberField) {
                    val params = arrowUpView.layoutParams as FrameLayout.LayoutParams
                    params.gravity = Gravity.TOP or Gravity.LEFT
                    params.leftMargin = (10 * scale).toInt()
                    toolTipPopUpWindow!!.showAsDropDown(editTextView, (20 * scale).toInt(), editTextView.scrollY, Gravity.TOP or Gravity.LEFT)
                } else {
                    toolTipPopUpWindow!!.showAsDropDown(editTextView, fieldLinearlayout!!.width / 2 - linearLayout.measuredWidth / 2 - (10 * scale).toInt(), editTextView.scrollY, Gravity.TOP or Gravity.LEFT)
                }
            }
        }
    }

    /**
     * The popup lives in the companion and outlives this view. When the activity is finishing or
     * destroyed, it is dismissed and cleared, but only if it was built with this view's context.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val activity = mActivity
        if (activity != null && (activity.isFinishing || activity.isDestroyed) && toolTipPopUpWindow?.contentView?.context === context) {
            toolTipPopUpWindow?.dismiss()
            toolTipPopUpWindow = null
        }
    }

    /**
     * Hidden fields collapse with GONE and take no space; all other fields are made visible.
     */
    fun setFieldVisiblity(zcField: ZCField) {
        if (zcField.isHidden) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
        }
    }

    /**
     * Greys the label with the disabled colour and dims the field layout to 30% opacity with a
     * zero-length AlphaAnimation kept by fillAfter. Enabling restores the name colour and clears
     * the animation. This relies on constructLayout having set v and child 0.
     */
    @SuppressLint("NewApi")
    fun setFieldEnabled(isEnabled: Boolean) {
        val type = zcField.type
        val fadeOut = AlphaAnimation(1f, 0.3f)
        fadeOut.duration = 0
        fadeOut.fillAfter = true

        val choiceValue = zcField.recordValue
        if (type == ZCFieldType.SINGLE_LINE || type == ZCFieldType.NUMBER || type == ZCFieldType.PASSWORD) {
            // Child 0 is the container added in constructLayout. It is toggled together with the
            // edit text and the scan/password button, so the whole row follows the enabled state.
            val parent = getChildAt(0) as LinearLayout
            val singleLineEditText = v!!.findViewById<View>(R.id.fieldValueEditText) as ZCCustomEditText
            val displayNameTextVw = v!!.findViewById<View>(R.id.fieldDispalyName) as ZCCustomTextView
            val helpTextLayout = v!!.findViewById<View>(R.id.ToolTipView) as LinearLayout
            val fieldLayout = findViewById<View>(R.id.fieldLayout) as LinearLayout
            if (!isEnabled) {
                displayNameTextVw.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                fieldLayout.startAnimation(fadeOut)
            } else {
                displayNameTextVw.setTextColor(Color.parseColor("#" + fieldNameColor))
                fieldLayout.clearAnimation()
            }
            parent.isEnabled = isEnabled
            singleLineEditText.isEnabled = isEnabled
            if (type != ZCFieldType.SUB_FORM) {
                val scanInputButton = v!!.findViewById<View>(R.id.scanInputButton) as LinearLayout
                scanInputButton.isEnabled = isEnabled
            }
        }
        // Choice rows use the same dim-or-restore treatment, with the help text layout dimmed
        // along with the field.
        if (ZCFieldType.isChoiceField(type)) {
            val parent = getChildAt(0) as LinearLayout
            val choiceEditText = v!!.findViewById<View>(R.id.fieldValueEditText) as ZCCustomEditText
            val choiceDisplayNameTextVw = v!!.findViewById<View>(R.id.fieldDispalyName) as ZCCustomTextView
            val fieldLayout = findViewById<View>(R.id.fieldLayout) as LinearLayout
            val allowOtherEditTextLayout = v!!.findViewById<View>(R.id.allowOtherChoiceEdittext) as ZCCustomEditText
            var helpTextLayout = v!!.findViewById<View>(R.id.toolTipViewLayout) as LinearLayout
            // Non-lookup radio fields with at most inlineChoiceMaxCount (5) choices use the inline
            // help-text layout instead of the default one.
            if (!zcField.isLookup && type == ZCFieldType.RADIO) {
                // This needs the record value to be non-null for radio fields.
                if (choiceValue!!.choices.size <= inlineChoiceMaxCount) {
                    helpTextLayout = v!!.findViewById<View>(R.id.inlineChoiceToolTipViewLayout) as LinearLayout
                }
            }
            if (!isEnabled) {
                choiceDisplayNameTextVw.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                helpTextLayout.startAnimation(fadeOut)
                fieldLayout.startAnimation(fadeOut)
            } else {
                choiceDisplayNameTextVw.setTextColor(Color.parseColor("#" + fieldNameColor))
                fieldLayout.clearAnimation()
                helpTextLayout.clearAnimation()
            }
            // The lookup add-entry button, the value container, the display edit text and the
            // other-choice box all follow the enabled state, so disabled views stop the picker and
            // free-text entry.
            val addNewEntrylayout = v!!.findViewById<View>(R.id.lookUpAddNewEntryButton) as LinearLayout
            val choiceMainLayout = v!!.findViewById<View>(R.id.fieldValueContainerLayout) as LinearLayout
            addNewEntrylayout.isEnabled = isEnabled
            parent.isEnabled = isEnabled
            choiceMainLayout.isEnabled = isEnabled
            choiceEditText.isEnabled = isEnabled
            allowOtherEditTextLayout.isEnabled = isEnabled
        }
    }

    companion object {

        /**
         * PopupWindow for displaying the HelpText view
         */
        private var toolTipPopUpWindow: PopupWindow? = null

        /**
         * Constructs the row, builds it, tags it with the field name, and gives every non-section
         * row the shared field_parent id.
         */
        fun getInstance(fragment: ConnectionFormFragment, zcField: ZCField, formLayoutType: Int): ConnectionZCFieldLayout {
            val fieldLayout = ConnectionZCFieldLayout(fragment, zcField, formLayoutType)
            fieldLayout.constructLayout()
            fieldLayout.tag = zcField.fieldName
            if (zcField.type != ZCFieldType.SECTION) {
                fieldLayout.id = R.id.field_parent
            }
            return fieldLayout
        }

        /**
         * Swaps a row in place by inserting the replacement at the removed view's index, so
         * sibling order is kept. layoutToRemove must have a parent ViewGroup and layoutToReplace
         * must have none, or the cast or addView throws.
         */
        fun removeAndReplaceFieldLayout(layoutToRemove: View, layoutToReplace: View) {
            val parentLayout = layoutToRemove.parent as ViewGroup
            val index = parentLayout.indexOfChild(layoutToRemove)
            parentLayout.removeViewAt(index)
            parentLayout.addView(layoutToReplace, index)
        }
    }
}
