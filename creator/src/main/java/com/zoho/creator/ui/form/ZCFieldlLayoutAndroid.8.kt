package com.zoho.creator.ui.form

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.ui.base.DialogActivity
import com.zoho.creator.ui.base.ExpandableHeightListViewConditions
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextView

class ZCFieldlLayoutAndroid(mActivity: Context, private val fragment: FormFragment, private val zcField: ZCField, private val formLayoutType: Int, private val bottomSheetTag: String, private val inlineChoiceMaxCount: Int) : LinearLayout(mActivity) {

    private var recValue: ZCRecordValue? = null
    private var v : View? = null
    var mActivity : AppCompatActivity? = null
    private var scale : Float = 0.toFloat()
    private var bottomSheetDialogFragment: BottomSheetDialogFragment? = null

    fun buildMultiChoiceList(fieldType:ZCFieldType){
        val noChoiceTextView: ZCCustomTextView
        val fieldLayout: View
        val multiChoiceFieldListView: ExpandableHeightListViewConditions
        val multiChoiceFieldValueEditText: ZCCustomEditText
        val mandatoryAlertView: LinearLayout
        val fieldDisplayNameTextView: ZCCustomTextView
        val inlineChoiceToolTipViewLayout: LinearLayout
        val toolTipViewLayout: LinearLayout

        // v must already hold the inflated field view before this runs, or the !! throws.
        val view = v!!

        multiChoiceFieldValueEditText = (view.findViewById<View>(R.id.fieldValueEditText) as ZCCustomEditText)
        multiChoiceFieldListView = (view.findViewById<View>(R.id.inlineChoiceListView) as ExpandableHeightListViewConditions)

        noChoiceTextView = (view.findViewById<View>(R.id.no_choice_available_text) as ZCCustomTextView)
        mandatoryAlertView = ((view.findViewById<View>(R.id.mandatoryAlertView) as LinearLayout))
        fieldLayout = (view.findViewById<View>(R.id.fieldLayout) as View)
        fieldDisplayNameTextView = (view.findViewById<View>(R.id.fieldDisplayName) as ZCCustomTextView)
        inlineChoiceToolTipViewLayout = (view.findViewById<View>(R.id.inlineChoiceToolTipViewLayout) as LinearLayout)
        toolTipViewLayout = (view.findViewById<View>(R.id.toolTipViewLayout) as LinearLayout)

        val selectedChoices = recValue!!.choiceValues
        val multichoices = recValue!!.choices

        // Checkbox fields that are not lookups and have at most inlineChoiceMaxCount choices are
        // drawn as an inline list. Every other case shows the value box, which opens a picker.
        if (fieldType == ZCFieldType.CHECKBOXES && (!zcField.isLookup && multichoices.size <= inlineChoiceMaxCount)) {
            if (multichoices.size == 0) {
                noChoiceTextView.visibility = View.VISIBLE
                multiChoiceFieldListView.visibility = View.GONE
                multiChoiceFieldValueEditText.visibility = View.GONE
            } else {
                // When the view is rebuilt, the existing adapter is refilled rather than replaced,
                // so the item click listener is attached only once.
                if (multiChoiceFieldListView.adapter != null) {
                    noChoiceTextView.visibility = View.GONE
                    multiChoiceFieldListView.visibility = View.VISIBLE
                    multiChoiceFieldValueEditText.visibility = View.GONE
                    val multiSelectAdapter = multiChoiceFieldListView.adapter as MultiChoiceAdapter
                    multiSelectAdapter.setZCChoicesAndSelChoice(multichoices, selectedChoices)
                    multiSelectAdapter.notifyDataSetChanged()
                } else {
                    noChoiceTextView.visibility = View.GONE
                    multiChoiceFieldListView.visibility = View.VISIBLE
                    multiChoiceFieldValueEditText.visibility = View.GONE
                    multiChoiceFieldListView.isExpanded = true
                    multiChoiceFieldListView.adapter = MultiChoiceAdapter.getInstance(null, mActivity, recValue!!.choices, recValue!!.choiceValues, fieldType, true, formLayoutType)
                    multiChoiceFieldListView.onItemClickListener = AdapterView.OnItemClickListener { parent, clickedView, position, id ->
                        onInlineMultiChoiceItemClick(this, multiChoiceFieldListView, fieldDisplayNameTextView, parent, clickedView, position, id)
                    }
                }
            }
            if (zcField.descriptiontype == 2) {
                inlineChoiceToolTipViewLayout.visibility = View.VISIBLE
                toolTipViewLayout.visibility = View.GONE
                val toolTipMessageTextView = inlineChoiceToolTipViewLayout.findViewById<ZCCustomTextView>(R.id.ToolTipTextView)
                if (formLayoutType == 3 || formLayoutType == 2) {
                    // Converts 5 dp to pixels, rounded. For example, a scale of 2.0 gives 10.5,
                    // which becomes 10.
                    toolTipMessageTextView.setPaddingRelative((5 * scale + 0.5).toInt(), 0, (5 * scale + 0.5).toInt(), (5 * scale + 0.5).toInt())
                }
                toolTipMessageTextView.text = zcField.descriptionMessage
                toolTipMessageTextView.setTextColor(resources.getColor(R.color.form_tooltip_message_color))
            }
        } else {
            noChoiceTextView.visibility = View.GONE
            multiChoiceFieldListView.visibility = View.GONE
            multiChoiceFieldValueEditText.visibility = View.VISIBLE
            val multiCurrentBottomSheetFragment = bottomSheetDialogFragment
            if (multiCurrentBottomSheetFragment != null) {
                // Only a multi-select sheet that is showing is refreshed with the new choices. A
                // hidden or different sheet is left alone.
                if (multiCurrentBottomSheetFragment.isVisible && (bottomSheetDialogFragment is MultiSelectBottomSheetFragment)) {
                    if (zcField.isSubformField) {
                        // Subform fields register this layout under a key that ends with the field
                        // name, so the sheet can find the matching row's layout.
                        ZCBaseUtil.setUserObject("CHOICE_FIELD_UI_OBJECT" + zcField.fieldName, this)
                    }
                    (bottomSheetDialogFragment as MultiSelectBottomSheetFragment).refreshChoices()
                }
            }
            val onClickListener = View.OnClickListener { view -> onMultiChoiceFieldClick(this, mandatoryAlertView, multiChoiceFieldValueEditText, view) }
            fieldLayout.setOnClickListener(onClickListener)
            multiChoiceFieldValueEditText.setOnClickListener(onClickListener)
            if (zcField.descriptiontype == 2) {
                inlineChoiceToolTipViewLayout.visibility = View.GONE
                val toolTipMessageTextView = toolTipViewLayout.findViewById<ZCCustomTextView>(R.id.ToolTipTextView)
                toolTipViewLayout.visibility = View.VISIBLE
                if (formLayoutType == 3 || formLayoutType == 2) {
                    toolTipMessageTextView.setPaddingRelative((5 * scale + 0.5).toInt(), 0, (5 * scale + 0.5).toInt(), (5 * scale + 0.5).toInt())
                }
                toolTipMessageTextView.text = zcField.descriptionMessage
                toolTipMessageTextView.setTextColor(resources.getColor(R.color.form_tooltip_message_color))
                if (formLayoutType == 2 || formLayoutType == 3) {
                    // In layout types 2 and 3, tapping the tooltip also opens the picker.
                    toolTipViewLayout.setOnClickListener(onClickListener)
                }
            }
        }
    }

    // Handles a click on an item of the inline single choice list
    private fun onInlineSingleChoiceItemClick(inlineChoiceListView: ExpandableHeightListViewConditions, allowOtherChoiceEdittext:ZCCustomEditText,fieldValueEditText:ZCCustomEditText,fieldDisplayNameTextView:ZCCustomTextView,parent: AdapterView<*>, clickedView: View, position: Int, id: Long) {
        var showTooltipMessage = true
        // Any selection counts as an edit, so leaving the form asks for confirmation first.
        fragment.setExitFormWithAlert(true)
        requestFocus()
        if (mActivity!!.currentFocus != null) {
            val imm = mActivity!!.application.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(mActivity!!.currentFocus!!.windowToken, 0)
        }
        val singleSelectAdapter = (inlineChoiceListView.adapter as SingleSelectAdapter)
        // Toggling the checked row can leave nothing selected. That case is handled by the null
        // branch below.
        singleSelectAdapter.toggleChecked(position)
        val choice = singleSelectAdapter.checkedItem
        if (choice != null) {
            // The "other" choice shows an empty free-text box. Focus and the keyboard are
            // requested after 100 ms, once the box is visible. The tooltip is suppressed for this
            // choice.
            if (choice.key == ZCRecordValue.allowOtherChoiceKey) {
                allowOtherChoiceEdittext.setText("")
                allowOtherChoiceEdittext.visibility = View.VISIBLE
                fieldValueEditText.setText(choice.value)
                allowOtherChoiceEdittext.clearFocus()
                val imm = mActivity!!.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                allowOtherChoiceEdittext.postDelayed({
                    allowOtherChoiceEdittext.requestFocus()
                    imm.showSoftInput(allowOtherChoiceEdittext, 0)
                }, 100)
                recValue!!.choiceValue = choice
                showTooltipMessage = false
            } else {
                allowOtherChoiceEdittext.visibility = View.GONE
                recValue!!.choiceValue = choice
                // A regular choice discards any text typed for the "other" option.
                recValue!!.otherChoiceValue = null
                fieldValueEditText.setText(choice.displayValue)
            }
        } else {
            allowOtherChoiceEdittext.visibility = View.GONE
            fieldValueEditText.setText("")
            recValue!!.choiceValue = null
            recValue!!.otherChoiceValue = null
        }
        // previousRecordValue is synced only for user clicks, not for changes made while rules
        // run.
        if (!fragment.isRulesRunning) {
            if (ZCFieldType.isSingleChoiceField(zcField.type))
                zcField.previousRecordValue!!.choiceValue = zcField.recordValue!!.choiceValue
        }
        // isRulesRunning is set before the field actions run, so the rebuild they trigger does not
        // run the actions again.
        if (zcField.isFieldActionsExists && zcField.isConditionField && !fragment.isRulesRunning) {
            fragment.isRulesRunning = true
            zcField.executeFieldActions()
            fragment.reBuildUI()
            fragment.isRulesRunning = false
        }

        if (zcField.descriptiontype == 1 && showTooltipMessage) {
            // The popup is shared by every field layout through the companion object, so only one
            // tooltip shows at a time. It is dismissed after 3000 ms.
            if (toolTipPopUpWindow == null || !toolTipPopUpWindow!!.isShowing) {
                constructToolTipPopupWindow(fieldDisplayNameTextView, true)

                Handler().postDelayed({ toolTipPopUpWindow!!.dismiss() }, 3000)
            }
        }
        // For the "other" choice, the user-input callback waits, because the real value is still
        // being typed.
        if (choice == null || (choice.key != ZCRecordValue.allowOtherChoiceKey))
            fragment.checkAndCallOnUserInput(zcField)
    }

    // Opens the choice picker of a single choice field
    private fun onSingleChoiceFieldClick(mandatoryAlertView:LinearLayout, fieldValueEditText:ZCCustomEditText, fieldType:ZCFieldType, view: View) {
        requestFocus()
        if (mActivity!!.currentFocus != null) {
            val imm = mActivity!!.application.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(mActivity!!.currentFocus!!.windowToken, 0)
        }
        if (mandatoryAlertView.visibility == View.VISIBLE) {
            mandatoryAlertView.visibility = View.GONE
            // The colour filter is cleared for every field type except DROPDOWN.
            if (zcField.type != ZCFieldType.DROPDOWN)
                clearColorFiter(fieldValueEditText)
        }
        // The record value and the fragment are passed through ZCBaseUtil user objects, because
        // the picker screens read them from there instead of from intent extras.
        ZCBaseUtil.setUserObject("choiceValue", recValue)
        if (zcField.isSubformField) {
            ZCBaseUtil.setUserObject("CHOICE_FIELD_UI_OBJECT" + zcField.fieldName, this)
        }
        ZCBaseUtil.setUserObject("FORM_FRAGMENT_OBJ", fragment)
        if (fieldType == ZCFieldType.EXTERNAL_FIELD) {
            // ZOHOCRM external fields use three request codes. The users module uses 17. A field
            // that already has a value uses 16, which opens DialogActivity with no transition. A
            // field with no value uses 9. The fragment receives each result with its code.
            if (zcField.externalFieldType == "ZOHOCRM") {
                if (zcField.moduleType.equals("users", ignoreCase = true)) {
                    val i = Intent(context, SingleSelectChoiceActivity::class.java)
                    i.putExtra("ISCRM", true)
                    i.putExtra("ISUSERS", true)
                    ZCBaseUtil.setUserObject("LOOKUP_FIELD", zcField)
                    i.putExtra("formLayout", ZCTheme.layoutType)
                    i.putExtra("TOOLTIP_TYPE", zcField.descriptiontype)
                    i.putExtra("TOOLTIP_MESSAGE", zcField.descriptionMessage)
                    fragment.startActivityForResult(i, 17)
                } else {
                    if (recValue!!.choiceValue != null) {
                        val i = Intent(context, DialogActivity::class.java)
                        fragment.startActivityForResult(i, 16)
                        mActivity!!.overridePendingTransition(0, 0)
                    } else {
                        val i = Intent(context, SingleSelectChoiceActivity::class.java)
                        i.putExtra("ISCRM", true)
                        i.putExtra("formLayout", ZCTheme.layoutType)
                        ZCBaseUtil.setUserObject("LOOKUP_FIELD", zcField)
                        i.putExtra("TOOLTIP_TYPE", zcField.descriptiontype)
                        i.putExtra("TOOLTIP_MESSAGE", zcField.descriptionMessage)
                        fragment.startActivityForResult(i, 9)
                    }
                }
            }
        } else {
            ZCBaseUtil.setUserObject("choiceValue", recValue)
            ZCBaseUtil.setUserObject("LOOKUP_FIELD", zcField)
            // A picker sheet that is already showing is not opened a second time.
            if (bottomSheetDialogFragment != null && ((bottomSheetDialogFragment as Fragment).isVisible)) return
            bottomSheetDialogFragment = SingleSelectBottomSheetFragment(fragment, recValue, formLayoutType)
            (bottomSheetDialogFragment as SingleSelectBottomSheetFragment).show(mActivity!!.supportFragmentManager, bottomSheetTag)
        }
    }

    /**
     * Static for the whole class, so tooltip state is shared across all field layouts.
     */
    companion object {
        private var toolTipPopUpWindow: PopupWindow? = null
    }
}
