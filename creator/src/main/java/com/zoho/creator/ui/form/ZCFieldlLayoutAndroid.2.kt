package com.zoho.creator.ui.form

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.provider.ContactsContract
import android.view.Display
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AppPermissionsUtil
import com.zoho.creator.ui.base.CustomTooltipArrowView
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextView

/**
 * A LinearLayout for one form field. The click handlers in the companion take the layout
 * explicitly and use !! on mActivity, and some also on zcFormMethodInterface or recValue, so these
 * must be set before a click.
 */
class ZCFieldlLayoutAndroid : LinearLayout {
    private var scale = 0f
    private val zcField: ZCField
    private var zcFormMethodInterface: ZCFormMethodsInterface? = null
    private var recValue: ZCRecordValue? = null
    internal var mActivity: AppCompatActivity? = null
    private val fragment: FormFragment
    private val formLayoutType = 0
    private var bottomSheetDialogFragment: BottomSheetDialogFragment? = null
    private val bottomSheetTag = "FIELD_BOTTOM_SHEET_LIST"
    private var defaultDisplay: Display? = null

    /**
     * This constructor creates its own empty ZCField and a new FormFragment(true), rather than
     * taking them from a form.
     */
    constructor(context: Context?) : super(context) {
        zcField = ZCField()
        fragment = FormFragment(true)
    }

    companion object {
        private var toolTipPopUpWindow: PopupWindow? = null

        private fun onScanFieldClick(
            mChooseOption: LinearLayout,
            zcFieldlLayoutAndroid: ZCFieldlLayoutAndroid,
            field: ZCCustomEditText,
            view: View
        ) {
            // Interacting with the field hides its mandatory alert and clears the error tint on
            // the edit text.
            if (mChooseOption.visibility == VISIBLE) {
                mChooseOption.visibility = GONE
                zcFieldlLayoutAndroid.clearColorFiter(field)
            }
            ZCFormUtil.callQRCodeBarCodeScannerActivity(
                zcFieldlLayoutAndroid.zcField,
                zcFieldlLayoutAndroid.mActivity!!,
                zcFieldlLayoutAndroid.fragment
            )
        }

        /**
         * Date-time, date and time clicks all open the same picker dialog. The field passed in
         * decides which kind it shows.
         */
        private fun onDateTimeFieldClick(
            zcFieldlLayoutAndroid: ZCFieldlLayoutAndroid,
            mChooseOption: LinearLayout,
            field: ZCCustomEditText,
            view: View
        ) {
            zcFieldlLayoutAndroid.requestFocus()
            if (mChooseOption.visibility == View.VISIBLE) {
                mChooseOption.visibility = View.GONE
                zcFieldlLayoutAndroid.clearColorFiter(field)
            }
            // The current text is passed in so the picker starts from the value already entered.
            val textFieldValue = field.text.toString()
            ZCFormUtil.createSwitchDateTimePickerDialog(
                field,
                textFieldValue,
                zcFieldlLayoutAndroid.mActivity!!,
                zcFieldlLayoutAndroid.fragment,
                zcFieldlLayoutAndroid.zcField,
                zcFieldlLayoutAndroid.zcFormMethodInterface!!,
                zcFieldlLayoutAndroid
            )
        }

        /**
         * Same flow as the date-time click: focus, clear any alert, then open the shared picker.
         */
        private fun onDateFieldClick(
            zcFieldlLayoutAndroid: ZCFieldlLayoutAndroid,
            mChooseOption: LinearLayout,
            field: ZCCustomEditText,
            view: View
        ) {
            zcFieldlLayoutAndroid.requestFocus()
            if (mChooseOption.visibility == View.VISIBLE) {
                mChooseOption.visibility = View.GONE
                zcFieldlLayoutAndroid.clearColorFiter(field)
            }
            val textFieldValue = field.text.toString()
            ZCFormUtil.createSwitchDateTimePickerDialog(
                field,
                textFieldValue,
                zcFieldlLayoutAndroid.mActivity!!,
                zcFieldlLayoutAndroid.fragment,
                zcFieldlLayoutAndroid.zcField,
                zcFieldlLayoutAndroid.zcFormMethodInterface!!,
                zcFieldlLayoutAndroid
            )
        }

        /**
         * Same flow as the date-time click: focus, clear any alert, then open the shared picker.
         */
        private fun onTimeFieldClick(
            zcFieldlLayoutAndroid: ZCFieldlLayoutAndroid,
            mChooseOption: LinearLayout,
            field: ZCCustomEditText,
            view: View
        ) {
            zcFieldlLayoutAndroid.requestFocus()
            if (mChooseOption.visibility == View.VISIBLE) {
                mChooseOption.visibility = View.GONE
                zcFieldlLayoutAndroid.clearColorFiter(field)
            }
            val textFieldValue = field.text.toString()
            ZCFormUtil.createSwitchDateTimePickerDialog(
                field,
                textFieldValue,
                zcFieldlLayoutAndroid.mActivity!!,
                zcFieldlLayoutAndroid.fragment,
                zcFieldlLayoutAndroid.zcField,
                zcFieldlLayoutAndroid.zcFormMethodInterface!!,
                zcFieldlLayoutAndroid
            )
        }

        private fun onScanFieldClickStoringObject(
            mChooseOption: LinearLayout,
            zcFieldlLayoutAndroid: ZCFieldlLayoutAndroid,
            field: ZCCustomEditText,
            view: View
        ) {
            if (mChooseOption.visibility == VISIBLE) {
                mChooseOption.visibility = GONE
                zcFieldlLayoutAndroid.clearColorFiter(field)
            }
            // Only subform fields register this layout, keyed by field name, so each field has its
            // own entry.
            if (zcFieldlLayoutAndroid.zcField.isSubformField) {
                ZCBaseUtil.setUserObject(
                    "SCAN_TEXT_FIELD_UI_OBJECT" + zcFieldlLayoutAndroid.zcField.fieldName,
                    zcFieldlLayoutAndroid
                )
            }
            ZCFormUtil.callQRCodeBarCodeScannerActivity(
                zcFieldlLayoutAndroid.zcField,
                zcFieldlLayoutAndroid.mActivity!!,
                zcFieldlLayoutAndroid.fragment
            )
        }

        private fun onSwitchFieldClick(
            zcFieldlLayoutAndroid: ZCFieldlLayoutAndroid,
            fieldValueSwitch: SwitchCompat,
            fieldLayout: ConstraintLayout,
            view: LinearLayout,
            view1: View?
        ) {

            // Any tap on the switch sets exitFormWithAlert, even if the value is later toggled
            // back.
            zcFieldlLayoutAndroid.fragment.exitFormWithAlert = true
            zcFieldlLayoutAndroid.requestFocus()
            // Toggle first so that isChecked below reads the new state, not the state before the
            // tap.
            fieldValueSwitch.toggle()
            // Description shown as a tooltip below the field, dismissed after a delay
            if (zcFieldlLayoutAndroid.zcField.descriptiontype == 1) {
                // The tooltip window lives in the companion object and is shared by every field,
                // so any tooltip already showing is closed before a new one takes its place.
                if (toolTipPopUpWindow != null) {
                    if (toolTipPopUpWindow!!.isShowing) {
                        toolTipPopUpWindow!!.dismiss()
                    }
                }
                toolTipPopUpWindow = PopupWindow(zcFieldlLayoutAndroid.context)
                val tooltipTimer = 3000
                zcFieldlLayoutAndroid.defaultDisplay!!.height
                val position = IntArray(2)
                fieldLayout.getLocationOnScreen(position)
                val inflater = (zcFieldlLayoutAndroid.context as Activity).layoutInflater
                val toolTipMessageView =
                    inflater.inflate(R.layout.tooltip_message_with_arrowup_popup, null)
                val toolTipMessageTextView =
                    toolTipMessageView.findViewById<View>(R.id.toolTip_Text_message) as ZCCustomTextView
                toolTipMessageTextView.text = zcFieldlLayoutAndroid.zcField.descriptionMessage
                toolTipMessageTextView.setTextColor(Color.WHITE)
                // A background drawable is set on the window so that touches outside it can
                // dismiss it. It is transparent so only the tooltip_popup bubble shows.
                toolTipPopUpWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                toolTipMessageTextView.setBackgroundDrawable(
                    zcFieldlLayoutAndroid.resources.getDrawable(
                        R.drawable.tooltip_popup
                    )
                )

                val tooltipUpArrow =
                    toolTipMessageView.findViewById<View>(R.id.TooltipArrow_Up) as CustomTooltipArrowView
                tooltipUpArrow.setFillColorArrow(Color.parseColor("#616161"))
                tooltipUpArrow.setStrokeWidth(0.0)
                tooltipUpArrow.setDisableArrowShadowLayer(true)
                tooltipUpArrow.visibility = VISIBLE

                val tooltipDownArrow =
                    toolTipMessageView.findViewById<View>(R.id.TooltipArrow_Down) as CustomTooltipArrowView
                tooltipDownArrow.visibility = GONE

                // measure(0, 0) passes UNSPECIFIED for both sides, so the text view reports its
                // natural size.
                toolTipMessageTextView.measure(0, 0)
                toolTipMessageTextView.elevation = 3 * zcFieldlLayoutAndroid.scale

                toolTipPopUpWindow!!.contentView = toolTipMessageView
                // Touches outside the popup dismiss it before the timer runs out.
                toolTipPopUpWindow!!.isOutsideTouchable = true
                toolTipPopUpWindow!!.elevation = 3 * zcFieldlLayoutAndroid.scale
                toolTipMessageView.elevation = 3 * zcFieldlLayoutAndroid.scale
                toolTipPopUpWindow!!.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE

                // Without view1 the popup is built but never shown. The delayed dismiss below is
                // still scheduled.
                if (view1 != null) {
                    toolTipMessageTextView.measure(0, 0)
                    toolTipPopUpWindow!!.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    toolTipPopUpWindow!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    // dp values are multiplied by scale to get pixels. For example, 10 dp at scale
                    // 2.0 gives 20 px of start padding.
                    toolTipMessageTextView.setPaddingRelative(
                        (10 * zcFieldlLayoutAndroid.scale).toInt(),
                        (5 * zcFieldlLayoutAndroid.scale).toInt(),
                        (10 * zcFieldlLayoutAndroid.scale).toInt(),
                        (5 * zcFieldlLayoutAndroid.scale).toInt()
                    )
                    // x puts the bubble's right edge 5 dp inside the field's right edge, and y is
                    // just below the field. For example, with width 1000, scale 2 and text width
                    // 300, x = 1000 - 10 - 300 = 690.
                    toolTipPopUpWindow!!.showAtLocation(
                        fieldLayout,
                        Gravity.TOP or Gravity.LEFT,
                        fieldLayout.width - (5 * zcFieldlLayoutAndroid.scale)
                            .toInt() - toolTipMessageTextView.width,
                        position[1] + fieldLayout.measuredHeight
                    )
                }
                // The lambda reads the shared window when it fires after 3000 ms, so it closes
                // whichever tooltip is current at that moment.
                Handler().postDelayed({ toolTipPopUpWindow!!.dismiss() }, tooltipTimer.toLong())
            }
            if (view.visibility == VISIBLE) {
                view.visibility = GONE
            }
            // The record keeps the switch state as the string "true" or "false", not as a boolean.
            if (fieldValueSwitch.isChecked) {
                zcFieldlLayoutAndroid.recValue!!.value = "true"
            } else {
                zcFieldlLayoutAndroid.recValue!!.value = "false"
            }
            // The flag is set before the field actions run and cleared after the rebuild, so a
            // change raised while rules are running does not start them again. Rules run only for
            // fields that have field actions and are condition fields.
            if (zcFieldlLayoutAndroid.zcField.isFieldActionsExists && zcFieldlLayoutAndroid.zcField.isConditionField && !zcFieldlLayoutAndroid.fragment.isRulesRunning) {
                zcFieldlLayoutAndroid.fragment.isRulesRunning = true
                zcFieldlLayoutAndroid.zcField.executeFieldActions()
                zcFieldlLayoutAndroid.fragment.reBuildUI()
                zcFieldlLayoutAndroid.fragment.isRulesRunning = false
            }
            zcFieldlLayoutAndroid.fragment.checkAndCallOnUserInput(zcFieldlLayoutAndroid.zcField)
        }

        /**
         * Same as onChoiceFieldClick, except that it also hides the mandatory alert on the prefix
         * field and clears its tint.
         */
        private fun onChoiceFieldClickWithPrefix(
            zcFieldlLayoutAndroid: ZCFieldlLayoutAndroid,
            mandatoryAlextViewPrefix: LinearLayout,
            fieldValueEditTextPrefix: ZCCustomEditText,
            view: View
        ) {
            zcFieldlLayoutAndroid.requestFocus()

            // hideSoftInputFromWindow needs the focused view's window token, so the keyboard is
            // hidden only when something holds focus.
            if (zcFieldlLayoutAndroid.mActivity!!.currentFocus != null) {
                val inputManager = zcFieldlLayoutAndroid.mActivity!!.application.getSystemService(
                    Context.INPUT_METHOD_SERVICE
                ) as InputMethodManager
                inputManager.hideSoftInputFromWindow(
                    zcFieldlLayoutAndroid.mActivity!!.currentFocus!!
                        .windowToken, 0
                )
            }

            if (mandatoryAlextViewPrefix.visibility == VISIBLE) {
                mandatoryAlextViewPrefix.visibility = GONE
                zcFieldlLayoutAndroid.clearColorFiter(fieldValueEditTextPrefix)
            }
            // Subform fields register this layout under a key that includes the field name, one
            // entry per field.
            if (zcFieldlLayoutAndroid.zcField.isSubformField) {
                ZCBaseUtil.setUserObject(
                    "CHOICE_FIELD_UI_OBJECT" + zcFieldlLayoutAndroid.zcField.fieldName,
                    zcFieldlLayoutAndroid
                )
            }
            // These objects are stored before the visibility check, so they are refreshed even
            // when the sheet is already open.
            ZCBaseUtil.setUserObject("FORM_FRAGMENT_OBJ", zcFieldlLayoutAndroid.fragment)
            ZCBaseUtil.setUserObject("choiceValue", zcFieldlLayoutAndroid.recValue)
            // A second tap while the sheet is visible returns here, so no second sheet is stacked
            // over the first.
            if (zcFieldlLayoutAndroid.bottomSheetDialogFragment != null && zcFieldlLayoutAndroid.bottomSheetDialogFragment!!.isVisible) {
                return
            }
            zcFieldlLayoutAndroid.bottomSheetDialogFragment =
                BottomSheetListFragment(zcFieldlLayoutAndroid.fragment, zcFieldlLayoutAndroid.recValue)
            zcFieldlLayoutAndroid.bottomSheetDialogFragment!!.show(
                zcFieldlLayoutAndroid.mActivity!!.supportFragmentManager,
                zcFieldlLayoutAndroid.bottomSheetTag
            )
        }

        private fun onChoiceFieldClick(
            zcFieldlLayoutAndroid: ZCFieldlLayoutAndroid,
            view: View
        ) {
            zcFieldlLayoutAndroid.requestFocus()

            if (zcFieldlLayoutAndroid.mActivity!!.currentFocus != null) {
                val inputManager = zcFieldlLayoutAndroid.mActivity!!.application.getSystemService(
                    Context.INPUT_METHOD_SERVICE
                ) as InputMethodManager
                inputManager.hideSoftInputFromWindow(
                    zcFieldlLayoutAndroid.mActivity!!.currentFocus!!
                        .windowToken, 0
                )
            }
            if (zcFieldlLayoutAndroid.zcField.isSubformField) {
                ZCBaseUtil.setUserObject(
                    "CHOICE_FIELD_UI_OBJECT" + zcFieldlLayoutAndroid.zcField.fieldName,
                    zcFieldlLayoutAndroid
                )
            }
            ZCBaseUtil.setUserObject("FORM_FRAGMENT_OBJ", zcFieldlLayoutAndroid.fragment)
            ZCBaseUtil.setUserObject("choiceValue", zcFieldlLayoutAndroid.recValue)
            if (zcFieldlLayoutAndroid.bottomSheetDialogFragment != null && zcFieldlLayoutAndroid.bottomSheetDialogFragment!!.isVisible) {
                return
            }
            zcFieldlLayoutAndroid.bottomSheetDialogFragment =
                BottomSheetListFragment(zcFieldlLayoutAndroid.fragment, zcFieldlLayoutAndroid.recValue)
            zcFieldlLayoutAndroid.bottomSheetDialogFragment!!.show(
                zcFieldlLayoutAndroid.mActivity!!.supportFragmentManager,
                zcFieldlLayoutAndroid.bottomSheetTag
            )
        }

        private fun onPhoneContactClick(
            zcFieldlLayoutAndroid: ZCFieldlLayoutAndroid,
            mandatoryAlertViewPhoneNumber: LinearLayout,
            fieldValueEditTextPhoneNumber: ZCCustomEditText,
            view: View
        ) {
            ZOHOCreator.addJAnalyticsEvent(4019)
            zcFieldlLayoutAndroid.requestFocus()

            if (zcFieldlLayoutAndroid.mActivity!!.currentFocus != null) {
                val inputManager = zcFieldlLayoutAndroid.mActivity!!.application.getSystemService(
                    Context.INPUT_METHOD_SERVICE
                ) as InputMethodManager
                inputManager.hideSoftInputFromWindow(
                    zcFieldlLayoutAndroid.mActivity!!.currentFocus!!
                        .windowToken, 0
                )
            }

            if (mandatoryAlertViewPhoneNumber.visibility == VISIBLE) {
                mandatoryAlertViewPhoneNumber.visibility = GONE
                if (zcFieldlLayoutAndroid.formLayoutType == 1) {
                    val background = fieldValueEditTextPhoneNumber.background
                    background.clearColorFilter()
                    fieldValueEditTextPhoneNumber.setBackgroundDrawable(background)
                }
            }
            ZCBaseUtil.setUserObject("choiceValue", zcFieldlLayoutAndroid.recValue)

            val intentContact = Intent(
                Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI
            )
            if (zcFieldlLayoutAndroid.zcField.isSubformField) {
                ZCBaseUtil.setUserObject(
                    "CHOICE_FIELD_UI_OBJECT" + zcFieldlLayoutAndroid.zcField.fieldName,
                    zcFieldlLayoutAndroid
                )
            }
            // The intent and request code 42 are stored before the permission check, so they are
            // in place whether or not the picker starts now. Keep this 42 the same as the one
            // passed to startActivityForResult.
            zcFieldlLayoutAndroid.fragment.storeContactIntentDetails(intentContact, 42)
            if (AppPermissionsUtil.checkAppPermission(
                    zcFieldlLayoutAndroid.mActivity,
                    zcFieldlLayoutAndroid.fragment,
                    105,
                    48,
                    true
                )
            ) {
                // The picker is started from the fragment, so its result comes back to that
                // fragment's onActivityResult.
                zcFieldlLayoutAndroid.fragment.startActivityForResult(intentContact, 42)
            }
        }
    }
}
