/*
 * Builds and runs one form field row inside a FormFragment. getInstance and the private
 * constructor inflate a layout for the field's type and bind it to the field's ZCRecordValue. Taps
 * either edit that value in place or open sheets, dialogs and activities whose results come back
 * through the fragment. Before another screen opens, handlers store the fragment, the record value
 * and, for subform fields, this layout with ZCBaseUtil.setUserObject under string keys. After most
 * edits the field's actions run when it is a condition field, guarded by fragment.isRulesRunning
 * and followed by a rebuild, and then checkAndCallOnUserInput is called. All rows share one
 * tooltip PopupWindow through the companion object, and setFieldEnabled, setFieldVisiblity and the
 * touch overrides change a built row without rebuilding it.
 */
package com.zoho.creator.ui.form

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.view.Display
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.form.base.FormUtilBase
import java.io.File
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.provider.ContactsContract
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AppPermissionsUtil
import com.zoho.creator.ui.base.CustomTooltipArrowView
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextView
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.ListView
import com.zoho.creator.framework.model.components.form.ZCUserInput
import com.zoho.creator.ui.camera.utils.CameraUtil
import com.zoho.creator.ui.camera.utils.ImageFieldProperties
import java.util.Locale
import android.graphics.Bitmap
import android.provider.MediaStore
import android.widget.TextView
import android.widget.Toast
import com.zoho.creator.ui.base.ZCToast
import com.zoho.creator.ui.camera.utils.VideoFieldProperties
import com.zoho.creator.framework.utils.URLPair
import com.zoho.creator.framework.utils.ZOHOCreatorFormUtil
import com.zoho.creator.ui.base.ExpandableHeightListViewConditions
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ar.ARUtil
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.ui.base.DialogActivity
import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.text.InputFilter
import android.view.inputmethod.EditorInfo
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.interfaces.UIProjectHelper
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.util.TypedValue
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import com.zoho.creator.ui.base.SoftKeyboardHandledLinearLayout
import androidx.constraintlayout.widget.Group
import android.view.animation.Animation
import com.zoho.creator.framework.model.components.form.ZCSubField
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.MotionEvent
import com.zoho.creator.ui.base.FontIconDrawable
import java.util.ArrayList
import android.widget.BaseAdapter
import android.text.Editable
import android.text.TextWatcher
import android.text.InputType
import android.widget.ProgressBar
import android.os.Looper
import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.model.ar.ARModel
import com.zoho.creator.ui.base.ar.ARAvailablityCallback
import com.zoho.creator.ui.base.ar.model.ARViewerInputData
import com.zoho.creator.ui.base.ar.model.ARViewerType
import org.json.JSONException
import org.json.JSONObject

/**
 * A vertical LinearLayout that wraps one inflated field row. formLayoutType 1 picks the
 * top-to-bottom layouts and tints inputs on error. Types 2 and 3 pick the side layouts: type 2
 * aligns labels to the start and type 3 to the end. The constructor is private, so rows are made
 * only through getInstance, which also calls constructLayout.
 */
class ZCFieldlLayoutAndroid private constructor(val fragment: FormFragment, val zcField: ZCField, val formLayoutType: Int) : LinearLayout(fragment.context) {

    /**
     * Holds the tooltip popup that every row shares, the tap handlers that take a row as an
     * explicit argument, and the factory and view-swap helpers.
     */
    companion object {
        /**
         * A single popup for the whole process, not one per row. Each row that shows a tooltip
         * overwrites this reference. A delayed dismiss closes whichever popup is current when it
         * fires, which may not be the one that was current when it was scheduled.
         */
        private var toolTipPopUpWindow: PopupWindow? = null


        /**
         * Hides the mandatory alert and its background tint, then starts the QR/barcode scanner
         * for the row's field through ZCFormUtil. Unlike onScanFieldClickStoringObject, it does
         * not store the row under a key for subform fields.
         */
        private fun onScanFieldClick(
            mChooseOption: LinearLayout,
            zcFieldlLayoutAndroid: ZCFieldlLayoutAndroid,
            field: ZCCustomEditText,
            view: View
        ) {
            if (mChooseOption.visibility == VISIBLE) {
                mChooseOption.visibility = GONE
                zcFieldlLayoutAndroid.clearColorFiter(field)
            }
            // The fragment is passed in so that the scanner's result is delivered to it, not to
            // this view.
            ZCFormUtil.callQRCodeBarCodeScannerActivity(
                zcFieldlLayoutAndroid.zcField,
                zcFieldlLayoutAndroid.mActivity!!,
                zcFieldlLayoutAndroid.fragment
            )
        }

        /**
         * Runs for a date-time input. It focuses the row, clears any mandatory alert, then opens
         * the picker from ZCFormUtil, seeded with the text now in the input. This layout is passed
         * to the picker as its last argument.
         */
        private fun onDateTimeFieldClick(
            zcFieldlLayoutAndroid: ZCFieldlLayoutAndroid,
            mChooseOption: LinearLayout,
            field: ZCCustomEditText,
            view: View
        ) {
            // The row is focusable in touch mode, so taking focus here pulls focus off any text
            // input. That input then runs its focus-lost handling in setFieldProperties before the
            // picker opens.
            zcFieldlLayoutAndroid.requestFocus()
            if (mChooseOption.visibility == View.VISIBLE) {
                mChooseOption.visibility = View.GONE
                zcFieldlLayoutAndroid.clearColorFiter(field)
            }
            // The picker starts from the text currently shown. An empty input passes an empty
            // string.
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
         * Makes the same ZCFormUtil call as onDateTimeFieldClick, so any difference between the
         * date, time and date-time pickers comes from the field that is passed in.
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
         * Same steps as the date handler. The field passed in tells ZCFormUtil which picker to
         * show.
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

        /**
         * Used by the scan button of single-line fields. For a subform field, this row is stored
         * under "SCAN_TEXT_FIELD_UI_OBJECT" plus the field name before the scanner starts, so the
         * row can be reached by that key while the scanner runs. Fields of the main form skip this
         * store.
         */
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

        /**
         * Handles a tap on a decision check box row. It marks the form as edited, flips the
         * switch, may show the field description as a tooltip for three seconds, and writes "true"
         * or "false" to the record value. It then runs the field's actions when needed and reports
         * the user input to the fragment.
         */
        private fun onSwitchFieldClick(
            zcFieldlLayoutAndroid: ZCFieldlLayoutAndroid,
            fieldValueSwitch: SwitchCompat,
            fieldLayout: ConstraintLayout,
            mandatoryAlertView: LinearLayout,
            clickedView: View?
        ) {

            // Sets the same exitFormWithAlert flag that every edit in this class sets.
            zcFieldlLayoutAndroid.fragment.exitFormWithAlert = true
            zcFieldlLayoutAndroid.requestFocus()
            // buildDecisionField makes the switch itself non-clickable, so the row listener is the
            // only path that flips it. Toggling before reading isChecked below means the stored
            // value is always the new state.
            fieldValueSwitch.toggle()
            // Description shown as a tooltip below the field, dismissed after a delay
            if (zcFieldlLayoutAndroid.zcField.descriptiontype == 1) {
                // Closes any tooltip that is still showing, even one opened by another row, before
                // a new popup replaces the shared reference.
                if (toolTipPopUpWindow != null) {
                    if (toolTipPopUpWindow!!.isShowing) {
                        toolTipPopUpWindow!!.dismiss()
                    }
                }
                toolTipPopUpWindow = PopupWindow(zcFieldlLayoutAndroid.context)
                // Milliseconds until the delayed dismiss at the end of this block.
                val tooltipTimer = 3000
                zcFieldlLayoutAndroid.defaultDisplay!!.height
                // Screen coordinates of the row. position[1] is its top edge, used below to put
                // the popup just under the row.
                val position = IntArray(2)
                fieldLayout.getLocationOnScreen(position)
                val inflater = (zcFieldlLayoutAndroid.context as Activity).layoutInflater
                val toolTipMessageView =
                    inflater.inflate(R.layout.tooltip_message_with_arrowup_popup, null)
                val toolTipMessageTextView =
                    toolTipMessageView.findViewById<View>(R.id.toolTip_Text_message) as ZCCustomTextView
                toolTipMessageTextView.text = zcFieldlLayoutAndroid.zcField.descriptionMessage
                toolTipMessageTextView.setTextColor(Color.WHITE)
                // A transparent window background lets only the rounded tooltip drawable on the
                // text view show.
                toolTipPopUpWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                toolTipMessageTextView.setBackgroundDrawable(
                    zcFieldlLayoutAndroid.resources.getDrawable(
                        R.drawable.tooltip_popup
                    )
                )

                val tooltipUpArrow =
                    toolTipMessageView.findViewById<View>(R.id.TooltipArrow_Up) as CustomTooltipArrowView
                // Only the up arrow is shown, because the popup is placed below the row and points
                // up at it.
                tooltipUpArrow.setFillColorArrow(Color.parseColor("#616161"))
                tooltipUpArrow.setStrokeWidth(0.0)
                tooltipUpArrow.setDisableArrowShadowLayer(true)
                tooltipUpArrow.visibility = VISIBLE

                val tooltipDownArrow =
                    toolTipMessageView.findViewById<View>(R.id.TooltipArrow_Down) as CustomTooltipArrowView
                tooltipDownArrow.visibility = GONE

                // measure(0, 0) uses UNSPECIFIED specs, so the text view measures at the size its
                // text needs.
                toolTipMessageTextView.measure(0, 0)
                // scale is the display density, so this is 3dp in pixels. For example, at density
                // 2.0 the elevation is 6px.
                toolTipMessageTextView.elevation = 3 * zcFieldlLayoutAndroid.scale

                toolTipPopUpWindow!!.contentView = toolTipMessageView
                toolTipPopUpWindow!!.isOutsideTouchable = true
                toolTipPopUpWindow!!.elevation = 3 * zcFieldlLayoutAndroid.scale
                toolTipMessageView.elevation = 3 * zcFieldlLayoutAndroid.scale
                toolTipPopUpWindow!!.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE

                // Without clickedView the popup is built but never shown. The delayed dismiss below is
                // still scheduled.
                if (clickedView != null) {
                    // The x offset is the row width minus 5dp minus the text view's width. For
                    // example, a 1080px row at density 3 with a 400px text gives 1080 - 15 - 400 =
                    // 665, so the bubble ends 15px in from the right edge. The y offset is the
                    // row's top plus its measured height.
                    toolTipMessageTextView.measure(0, 0)
                    toolTipPopUpWindow!!.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    toolTipPopUpWindow!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    toolTipMessageTextView.setPaddingRelative(
                        (10 * zcFieldlLayoutAndroid.scale).toInt(),
                        (5 * zcFieldlLayoutAndroid.scale).toInt(),
                        (10 * zcFieldlLayoutAndroid.scale).toInt(),
                        (5 * zcFieldlLayoutAndroid.scale).toInt()
                    )
                    toolTipPopUpWindow!!.showAtLocation(
                        fieldLayout,
                        Gravity.TOP or Gravity.LEFT,
                        fieldLayout.width - (5 * zcFieldlLayoutAndroid.scale)
                            .toInt() - toolTipMessageTextView.width,
                        position[1] + fieldLayout.measuredHeight
                    )
                }
                // Handler() binds to the looper of the calling thread, which is the main thread
                // here because this runs from a click. The lambda reads the shared popup when it
                // fires.
                Handler().postDelayed({ toolTipPopUpWindow?.dismiss() }, tooltipTimer.toLong())
            }
            // A new tap counts as a fix for a required-field alert, so the alert is hidden at
            // once.
            if (mandatoryAlertView.visibility == VISIBLE) {
                mandatoryAlertView.visibility = GONE
            }
            // The record value holds the decision as the string "true" or "false".
            // buildDecisionField compares it ignoring case.
            if (fieldValueSwitch.isChecked) {
                zcFieldlLayoutAndroid.recValue!!.value = "true"
            } else {
                zcFieldlLayoutAndroid.recValue!!.value = "false"
            }
            // Actions run only for condition fields that have actions, and only when no rule run
            // is in progress. This stops a rebuild caused by one rule run from starting another.
            // The flag is set before the run and cleared after it.
            if (zcFieldlLayoutAndroid.zcField.isFieldActionsExists && zcFieldlLayoutAndroid.zcField.isConditionField && !zcFieldlLayoutAndroid.fragment.isRulesRunning) {
                zcFieldlLayoutAndroid.fragment.isRulesRunning = true
                zcFieldlLayoutAndroid.zcField.executeFieldActions()
                zcFieldlLayoutAndroid.fragment.reBuildUI()
                zcFieldlLayoutAndroid.fragment.isRulesRunning = false
            }
            // Called after the rules, so the hook sees the values as the rules left them.
            zcFieldlLayoutAndroid.fragment.checkAndCallOnUserInput(zcFieldlLayoutAndroid.zcField)
        }

        /**
         * Opens the choice sheet for a name field's prefix. Like the other openers, it focuses the
         * row, hides the keyboard and clears a showing alert. It stores the fragment, the record
         * value and, for subform fields, this row, then shows a BottomSheetListFragment unless
         * this row's sheet is already visible.
         */
        private fun onChoiceFieldClickWithPrefix(
            zcFieldlLayoutAndroid: ZCFieldlLayoutAndroid,
            mandatoryAlextViewPrefix: LinearLayout,
            fieldValueEditTextPrefix: ZCCustomEditText,
            view: View
        ) {
            zcFieldlLayoutAndroid.requestFocus()

            // hideSoftInputFromWindow needs a window token, and only a focused view supplies one
            // here. With nothing focused the keyboard step is skipped.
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
            // Only subform rows store themselves, under "CHOICE_FIELD_UI_OBJECT" plus the field
            // name.
            if (zcFieldlLayoutAndroid.zcField.isSubformField) {
                ZCBaseUtil.setUserObject(
                    "CHOICE_FIELD_UI_OBJECT" + zcFieldlLayoutAndroid.zcField.fieldName,
                    zcFieldlLayoutAndroid
                )
            }
            // The sheet also receives the fragment and the record value through its constructor.
            // These keys hold the same objects so they can be looked up by name.
            ZCBaseUtil.setUserObject("FORM_FRAGMENT_OBJ", zcFieldlLayoutAndroid.fragment)
            ZCBaseUtil.setUserObject("choiceValue", zcFieldlLayoutAndroid.recValue)
            // A tap while this row's sheet is visible does nothing, so repeated taps never stack
            // sheets. A sheet that was hidden or dismissed is replaced by a new one.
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

        /**
         * Same flow as onChoiceFieldClickWithPrefix, except that it has no mandatory alert or
         * input tint to clear.
         */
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

        /**
         * Lets the user fill a phone number from a contact. It logs analytics event 4019, focuses
         * the row, hides the keyboard and clears any error state. It stores the record value,
         * builds an ACTION_PICK intent on the contacts URI and starts it through the fragment once
         * AppPermissionsUtil reports the permission.
         */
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
                // Only layout 1 tints an input's background on error, so only layout 1 needs the
                // colour filter cleared. Setting the background again applies the change.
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
            // The intent goes to the fragment before the permission check. If the check returns
            // false, nothing is started here.
            zcFieldlLayoutAndroid.fragment.storeContactIntentDetails(intentContact, FormFragment.REQUEST_CONTACT)
            // The request codes are passed through unchanged. The fragment is given so that any
            // permission prompt reports back to it.
            if (AppPermissionsUtil.checkAppPermission(
                    zcFieldlLayoutAndroid.mActivity,
                    zcFieldlLayoutAndroid.fragment,
                    105,
                    48,
                    true
                )
            ) {
                zcFieldlLayoutAndroid.fragment.startActivityForResult(intentContact, FormFragment.REQUEST_CONTACT)
            }
        }

        /**
         * The only way to create a row, because it runs construction, constructLayout and the tag
         * and id set-up together. The tag is the field name, so a parent can find a row with
         * findViewWithTag. Every row except a section gets the same view id.
         */
        fun getInstance(fragment: FormFragment, zcField: ZCField, ordinal: Int): ZCFieldlLayoutAndroid {
            val fieldLayout = ZCFieldlLayoutAndroid(fragment, zcField, ordinal)
            fieldLayout.constructLayout()
            fieldLayout.tag = zcField.getFieldName()
            // Section rows keep no id.
            if (zcField.getType() != ZCFieldType.SECTION) {
                fieldLayout.id = R.id.field_parent
            }
            return fieldLayout
        }

        /**
         * Replaces one row with another at the same child index, so the order of rows is kept. The
         * old view must have a ViewGroup parent, or the cast throws. The new view must not already
         * have a parent, or addView throws IllegalStateException.
         */
        fun removeAndReplaceFieldLayout(layoutToRemove: View, layoutToReplace: View) {
            val parent = layoutToRemove.parent as ViewGroup
            val existingViewIndex = parent.indexOfChild(layoutToRemove)
            parent.removeViewAt(existingViewIndex)
            parent.addView(layoutToReplace, existingViewIndex)
        }
    }

    /**
     * Points to the same view as v once constructLayout has finished, and is null until then.
     * setValueToARField checks it to tell the first build apart from later model changes.
     */
    var fieldLinearlayout: View? = null
    /**
     * The inflated row for the field's type. Every build method assigns it, and most later lookups
     * search inside it.
     */
    var v: View? = null
    /**
     * A single tag for every sheet this row shows in the activity's fragment manager.
     */
    val bottomSheetTag = "BottomSheetTag"
    /**
     * Used in setFieldProperties to read the keyboard height through ZCFormUtil.
     */
    private var fragmentContext: Context? = fragment.context;
    /**
     * The fragment acts as this interface and is passed to the date and time picker.
     */
    private var zcFormMethodInterface: ZCFormMethodsInterface? = fragment

    var isFileExist: Boolean = false
    /**
     * The audio file path. buildAudioField restores it from the record value, onRecordAudioClick
     * sets it before recording starts, and playback reads it.
     */
    var targetfilePath: String? = null
    /**
     * Not changed anywhere in this class, so the annotate screen always gets true.
     */
    private var isUpdateEnabled: Boolean = true
    /**
     * Longest press in milliseconds that still counts as a tap on a disabled row in onTouchEvent.
     */
    private val MAX_CLICK_DURATION = 1000
    /**
     * Longest movement in dp (distance converts from pixels) that still counts as a tap.
     */
    private val MAX_CLICK_DISTANCE = 15
    /**
     * Taken on ACTION_DOWN in onTouchEvent and compared on ACTION_UP.
     */
    private var pressStartTime: Long = 0
    private var pressedX: Float = 0.toFloat()
    private var pressedY: Float = 0.toFloat()
    /**
     * Set by the long-click listener in setFieldProperties. While it is set, doScroll uses a
     * keyboard height of 0 and no displacement. The side-layout focus path clears it after
     * scrolling.
     */
    var isLongPress: Boolean = false
    /**
     * The value that this row shows and edits. It is taken from the field once, in
     * constructLayout, and every handler changes this same object.
     */
    var recValue: ZCRecordValue? = null
    var multiselectAlertDialog: AlertDialog? = null
    /**
     * The last sheet this row opened. Openers check its isVisible to avoid stacking sheets, and
     * the AR sheet callback sets it back to null.
     */
    var bottomSheetDialogFragment: BottomSheetDialogFragment? = null
    var multiselectChoicePopUpWindow: PopupWindow? = null
    var isMultiselectPopupVisible: Boolean = false
    var recordcompleted = false
    /**
     * The fragment's context, cast once at construction. If the fragment has no context this is
     * null, and defaultDisplay below then throws on mActivity!!, so a row can only be built for an
     * attached fragment.
     */
    internal var mActivity: AppCompatActivity? = fragment.context as AppCompatActivity?
    private var isBitmapLoaderRunning: Boolean = false
    /**
     * Stays false in this class, so setFieldEnabled always toggles the text input.
     */
    private var isManualEntryEnabled: Boolean = false
    /**
     * Stored for subform video fields under "VIDEO_FIELD_SUBFORM_RECORD_OBJECT" plus the field
     * name when the video input is tapped.
     */
    var subFormRecord: ZCRecord? = null
    private var subFormRecordsObjectList: MutableList<ZCRecord>? = if (zcField.type == ZCFieldType.SUB_FORM) ArrayList() else null
    private var isNewChoiceField: Boolean = true
    /**
     * Display density, used to turn dp into pixels by multiplying. For example, 10dp at density
     * 2.75 is 27.5, which toInt() truncates to 27.
     */
    private var scale: Float = context.resources.displayMetrics.density
    /**
     * Used for the screen width when measuring side-layout labels and in the switch tooltip.
     */
    var defaultDisplay: Display? = mActivity!!.windowManager.defaultDisplay
    /**
     * Stays -1 unless an application is current when the row is built.
     */
    var appTheme = -1
    /**
     * Passed to ZCBaseUtil.setEditTextCursorDrawable, so text inputs get a cursor that matches the
     * theme.
     */
    var cursorDrawableId = -1

    /**
     * A card margin in dp, taken off the display width before the 40% label column is worked out.
     */
    private val formCardRightLeftMargin: Int = 18
    /**
     * True until an image loader reports otherwise. While false, the view option is left out of
     * the image preview menu and taps on the signature input do nothing.
     */
    var isImageObtained: Boolean = true

    /** The image downloader's way of telling the field that its picture has arrived. */
    @JvmName("setImageObtainedValue")
    fun setImageObtained(isImageObtained: Boolean) {
        // Java callers reach this as setImageObtainedValue. The JvmName is needed because the var
        // isImageObtained already generates a JVM setter setImageObtained(boolean), and the two
        // would clash.
        this.isImageObtained = isImageObtained
    }
    /**
     * Radio and checkbox fields that are not lookups show their choices inline when there are at
     * most 10. With 11 or more, taps open a sheet instead.
     */
    val inlineChoiceMaxCount = 10

    /**
     * Builds the field's row: inflates the layout of its type, fills it from the record value and
     * wires the taps of its views to the handlers below. Text typed into a field goes straight to
     * its record value; choices, media, signatures, rows and locations come back through the
     * sheets and screens those handlers open.
     */
    @SuppressLint("NewApi")
    private fun constructLayout() {
        // Making the row focusable in touch mode lets handlers call requestFocus on it to pull
        // focus off text inputs.
        orientation = VERTICAL
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true
        val inflater = mActivity!!.layoutInflater
        // A rebuilt row reads the record value again here. Until then, every handler edits this
        // same reference.
        recValue = zcField.recordValue
        val application = ZOHOCreator.currentApplication
        // With no current application, appTheme and cursorDrawableId keep -1.
        if (application != null) {
            appTheme = application.themeColor
            cursorDrawableId = ZCFormUtil.getCursorDrawableId(application.themeColor)
        }
        var displayName = zcField.displayName
        // The label is HTML: the asterisk markup added here is parsed by stringFromHtml in
        // setDisplayName.
        if (zcField.isRequired) {
            displayName = addMandatorySymbolToDisplayName(displayName)
        }
        // Side layouts (types 2 and 3) place the label beside the input. Only buildTextField reads
        // this flag directly.
        val isSideLayout = formLayoutType == 2 || formLayoutType == 3
        // Each branch inflates into v and wires its own listeners. Types not listed, such as
        // single-line, number, date, email or formula, go to buildTextField.
        when (zcField.type) {
            ZCFieldType.DROPDOWN, ZCFieldType.RADIO, ZCFieldType.USERS, ZCFieldType.EXTERNAL_FIELD, ZCFieldType.INTEGRATION,
            ZCFieldType.CHECKBOXES, ZCFieldType.MULTISELECT, ZCFieldType.USERS_MULTISELECT -> buildChoiceField(inflater, displayName)
            ZCFieldType.DECISION_CHECK_BOX -> buildDecisionField(inflater, displayName)
            ZCFieldType.IMAGE, ZCFieldType.FILE_UPLOAD, ZCFieldType.VIDEO -> buildMediaField(inflater, displayName)
            ZCFieldType.AUDIO -> buildAudioField(inflater, displayName)
            ZCFieldType.SIGNATURE -> buildSignatureField(inflater, displayName)
            ZCFieldType.SUB_FORM -> buildSubFormField(inflater, displayName)
            ZCFieldType.NAME -> buildNameField(inflater, displayName)
            ZCFieldType.ADDRESS -> buildAddressField(inflater, displayName)
            ZCFieldType.PHONE_NUMBER -> buildPhoneField(inflater, displayName)
            // The AR row wires its taps through buildARBottomSheet. A model that is already chosen
            // is drawn through setValueToARField. fieldLinearlayout is still null at this point,
            // so that first draw does not run rules or the input hook.
            ZCFieldType.AR_FIELD -> {
                v = inflater.inflate(R.layout.android_ar_field_layout, null)
                setDisplayName(v!!.findViewById(R.id.fieldDispalyName), displayName)
                buildARBottomSheet()
                if (recValue!!.selectedARModel != null) {
                    setValueToARField(recValue!!)
                }
                v!!.findViewById<View>(R.id.ar_model_remove).setOnClickListener { view -> onRemoveArModelClick(this, view) }
            }
            // The section's name is set as plain text, without the HTML parsing used for other
            // labels.
            ZCFieldType.SECTION -> {
                v = inflater.inflate(R.layout.android_section_field_layout, null)
                v!!.findViewById<ZCCustomTextView>(R.id.fieldDisplayName).text = zcField.displayName
            }
            // The notes text comes from the record value, falls back to the display name, and then
            // to an empty string. LinkMovementMethod makes links in the parsed HTML tappable.
            ZCFieldType.NOTES -> {
                v = inflater.inflate(R.layout.android_notes_field_layout, null)
                val notes = v!!.findViewById<ZCCustomTextView>(R.id.notesTextView)
                notes.text = ZCBaseUtilKt.stringFromHtml(recValue?.value ?: zcField.displayName ?: "")
                notes.movementMethod = android.text.method.LinkMovementMethod.getInstance()
            }
            ZCFieldType.URL -> buildUrlField(inflater, displayName)
            else -> buildTextField(inflater, displayName, isSideLayout)
        }
        // Setting this only after the build is what lets setValueToARField tell later model
        // selections apart from the first draw.
        fieldLinearlayout = v
        addView(v)
    }

    /**
     * Parses the label as HTML, with null shown as empty. In side layouts it also aligns the label
     * and raises the row's minimum height to fit it.
     */
    private fun setDisplayName(displayNameTextView: ZCCustomTextView, displayName: String?) {
        displayNameTextView.text = ZCBaseUtilKt.stringFromHtml(displayName ?: "")
        if (formLayoutType == 2 || formLayoutType == 3) {
            setGravityForDisplayName(displayNameTextView)
            measureAndSetFieldValueLayoutMinHeight(displayNameTextView)
        }
    }

    /** The field's help text under it (description type 2); type 1 shows it in a popup on focus instead. */
    private fun showInlineToolTip(toolTipLayout: View?) {
        // A missing tooltip view or any description type other than 2 leaves the row without
        // inline help. Type 1 is shown as a popup by setFieldProperties and the tap handlers.
        if (toolTipLayout == null || zcField.descriptiontype != 2) {
            return
        }
        toolTipLayout.visibility = VISIBLE
        val toolTipTextView = toolTipLayout.findViewById<ZCCustomTextView>(R.id.ToolTipTextView)
        toolTipTextView.text = zcField.descriptionMessage
        toolTipTextView.setTextColor(resources.getColor(R.color.form_tooltip_message_color))
    }

    /** Writes what is typed to the record value, keeps the user's last value and runs the field's rules. */
    private fun watchText(editText: ZCCustomEditText, onText: (String) -> Unit) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // Text set while the fragment rebuilds the UI is ignored, so refilling inputs
                // during reBuildUI is not treated as a user edit and does not run rules again.
                // Each builder adds this watcher after its first setText, so the first fill skips
                // it as well.
                if (fragment.isRebuildingUI) {
                    return
                }
                fragment.exitFormWithAlert = true
                // The builder's lambda stores the text in the record value before the
                // previous-value copy and the rule run below read it.
                onText(s.toString())
                // During a rule run the previous value is left alone, so only user edits change
                // it.
                if (!fragment.isRulesRunning) {
                    zcField.previousRecordValue?.value = recValue!!.value
                }
                // Same guarded rule run as the other edit paths. It happens after every keystroke
                // that passes the checks above.
                if (zcField.isFieldActionsExists && zcField.isConditionField && !fragment.isRulesRunning) {
                    fragment.isRulesRunning = true
                    zcField.executeFieldActions()
                    fragment.reBuildUI()
                    fragment.isRulesRunning = false
                }
            }
        })
    }

    /**
     * Builds every plain text-entry type. Date and time inputs become tap targets for a picker.
     * Formula and auto-number inputs are disabled. The rest get an input type, a length or digit
     * filter, focus handling and a watcher that writes straight to the record value.
     */
    private fun buildTextField(inflater: LayoutInflater, displayName: String?, isSideLayout: Boolean) {
        // Side layouts and top-to-bottom layouts inflate different resources, but both use the
        // same child ids.
        v = inflater.inflate(if (isSideLayout) R.layout.android_singleline_field_layout_left_right else R.layout.android_singleline_field_layout_top_bottom, null)
        setDisplayName(v!!.findViewById(R.id.fieldDispalyName), displayName)
        val editText = v!!.findViewById<ZCCustomEditText>(R.id.fieldValueEditText)
        val mandatoryAlertView = v!!.findViewById<LinearLayout>(R.id.mandatoryAlertView)
        showInlineToolTip(v!!.findViewById(R.id.ToolTipView))
        val type = zcField.type
        // The stored value is shown before the watcher is added, so this first fill is not treated
        // as an edit.
        editText.setText(recValue!!.value)
        ZCBaseUtil.setEditTextCursorDrawable(editText, cursorDrawableId)
        when (type) {
            // The input cannot take focus, so no keyboard appears. A tap opens the picker instead.
            // Returning here skips the filter, the focus handling and the watcher, so only the
            // picker changes the value.
            ZCFieldType.DATE, ZCFieldType.DATE_TIME, ZCFieldType.TIME -> {
                editText.isFocusable = false
                editText.isCursorVisible = false
                val icon = when (type) {
                    ZCFieldType.DATE -> getDateFieldLeftDrawable()
                    ZCFieldType.TIME -> getTimeFieldLeftDrawable()
                    else -> getDateTimeFieldLeftDrawable()
                }
                editText.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
                editText.setOnClickListener { view ->
                    when (type) {
                        ZCFieldType.DATE -> onDateFieldClick(this, mandatoryAlertView, editText, view)
                        ZCFieldType.TIME -> onTimeFieldClick(this, mandatoryAlertView, editText, view)
                        else -> onDateTimeFieldClick(this, mandatoryAlertView, editText, view)
                    }
                }
                return
            }
            // Formula and auto-number values are shown but never edited here, and they get no
            // watcher.
            ZCFieldType.FORMULA, ZCFieldType.AUTO_NUMBER -> {
                editText.isEnabled = false
                return
            }
            // Each type picks its keyboard. The number types also allow a sign, and decimal,
            // percentage and currency allow a decimal point. Any other type gets capitalised text.
            ZCFieldType.EMAIL -> editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            ZCFieldType.NUMBER -> editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
            ZCFieldType.DECIMAL, ZCFieldType.PERCENTAGE, ZCFieldType.CURRENCY ->
                editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
            ZCFieldType.PASSWORD -> editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            // Multi-line and rich text turn off single-line mode, and setMaxChar gives them no
            // length limit.
            ZCFieldType.MULTI_LINE, ZCFieldType.RICH_TEXT -> {
                editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                editText.isSingleLine = false
            }
            else -> editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        }
        // Only single-line fields get the scan button. Its handler also stores the row under a key
        // for subform fields.
        if (type == ZCFieldType.SINGLE_LINE) {
            // A code scanned into the field fills it.
            val scanButton = v!!.findViewById<LinearLayout>(R.id.scanInputButton)
            v!!.findViewById<ZCCustomTextView>(R.id.scanInputButton_ImageView).text = resources.getString(R.string.icon_scan)
            scanButton.visibility = VISIBLE
            scanButton.setOnClickListener { view -> onScanFieldClickStoringObject(mandatoryAlertView, this, editText, view) }
        }
        // Must run before setFieldProperties because the currency focus handling re-sets text that
        // passes through these filters.
        setMaxCharInputFilter(editText)
        // Wires focus changes (tooltip, validation, scrolling), the IME done action and the
        // long-press flag for this input.
        setFieldProperties(editText, mandatoryAlertView)
        // A plain text field stores exactly what is typed.
        watchText(editText) { recValue!!.value = it }
    }

    /**
     * A URL field has three inputs (address, link name, title) that together make one stored
     * value. urlParts splits the stored value for display and urlValue joins the inputs back on
     * every edit.
     */
    private fun buildUrlField(inflater: LayoutInflater, displayName: String?) {
        v = inflater.inflate(R.layout.android_url_field_layout, null)
        setDisplayName(v!!.findViewById(R.id.fieldDispalyName), displayName)
        showInlineToolTip(v!!.findViewById(R.id.ToolTipView))
        val urlEditText = v!!.findViewById<ZCCustomEditText>(R.id.fieldValueEditText)
        val linkNameEditText = v!!.findViewById<ZCCustomEditText>(R.id.linkNameEdittext)
        val titleEditText = v!!.findViewById<ZCCustomEditText>(R.id.titleEditText)
        val mandatoryAlertView = v!!.findViewById<LinearLayout>(R.id.mandatoryAlertView)
        // parts holds the address, the link name and the title, in that order.
        val parts = urlParts(recValue!!.value)
        urlEditText.setText(parts[0])
        linkNameEditText.setText(parts[1])
        titleEditText.setText(parts[2])
        setFieldProperties(urlEditText, mandatoryAlertView)
        // Every edit rebuilds the whole value from all three inputs, so changing any one of them
        // rewrites the stored string.
        val update: (String) -> Unit = {
            recValue!!.value = urlValue(urlEditText.text.toString(), linkNameEditText.text.toString(), titleEditText.text.toString())
        }
        watchText(urlEditText, update)
        watchText(linkNameEditText, update)
        watchText(titleEditText, update)
    }

    /** A URL field's value: the address alone, or an anchor tag with its link name and title. */
    private fun urlValue(url: String, linkName: String, title: String): String {
        // With no link name and no title, the plain address is stored. For example, "x.org" with
        // both others empty is stored as "x.org".
        if (linkName.isEmpty() && title.isEmpty()) {
            return url
        }
        // Double quotes in the address and title become &quot; so they cannot end the attribute.
        // The link name goes in unescaped. For example, address x.org, name Docs, title T gives <a
        // href="x.org" title="T">Docs</a>.
        return "<a href=\"${url.replace("\"", "&quot;")}\" title=\"${title.replace("\"", "&quot;")}\">$linkName</a>"
    }

    /**
     * The inverse of urlValue. It finds the first anchor of the exact shape urlValue writes and
     * returns the address, link name and title with &quot; turned back into quotes. A value that
     * does not match is returned as the address with the other two empty, and null gives three
     * empty strings.
     */
    private fun urlParts(value: String?): Array<String> {
        // The regex captures the address in group 1, the title in group 2 and the text in group 3.
        // For example, <a href="x.org" title="T">Docs</a> gives x.org, Docs, T.
        val match = Regex("<a href=\"([^\"]*)\" title=\"([^\"]*)\">(.*)</a>").find(value ?: "") ?: return arrayOf(value ?: "", "", "")
        return arrayOf(match.groupValues[1].replace("&quot;", "\""), match.groupValues[3], match.groupValues[2].replace("&quot;", "\""))
    }

    /**
     * Builds every choice type. Multi-choice types go to buildMultiChoiceList. External and
     * integration fields always open onSingleChoiceFieldClick. Other single-choice types get an
     * inline list or a sheet from buildSingleChoiceList, and their tap handler is then set to
     * onSingleChoiceFieldClick when they are not inline.
     */
    private fun buildChoiceField(inflater: LayoutInflater, displayName: String?) {
        v = inflater.inflate(R.layout.android_form_choice_field_layout, null)
        val displayNameTextView = v!!.findViewById<ZCCustomTextView>(R.id.fieldDisplayName)
        setDisplayName(displayNameTextView, displayName)
        val fieldValueEditText = v!!.findViewById<ZCCustomEditText>(R.id.fieldValueEditText)
        // The input only shows the chosen value. Taps, not typing, change it.
        fieldValueEditText.isFocusable = false
        fieldValueEditText.isCursorVisible = false
        fieldValueEditText.hint = "-" + resources.getString(R.string.ui_label_select) + "-"
        val type = zcField.type
        val mandatoryAlertView = v!!.findViewById<LinearLayout>(R.id.mandatoryAlertView)
        val allowOtherChoiceEditText = v!!.findViewById<ZCCustomEditText>(R.id.allowOtherChoiceEdittext)
        // Shows the chosen display values separated by commas, using the key when a choice has no
        // display value. For example, Red, Blue. buildMultiChoiceList then takes over.
        if (ZCFieldType.isMultiChoiceField(type)) {
            fieldValueEditText.setText(recValue!!.choiceValues.joinToString(", ") { it.displayValue ?: it.key })
            buildMultiChoiceList(type)
            return
        }
        val choice = recValue!!.choiceValue
        if (choice != null) {
            // When the "other" choice is chosen, the typed text is shown instead of the choice's
            // own label.
            fieldValueEditText.setText(if (choice.key == ZCRecordValue.allowOtherChoiceKey) recValue!!.otherChoiceValue else choice.displayValue)
        }
        // Typing in the "other" input updates otherChoiceValue only, not choiceValue.
        watchText(allowOtherChoiceEditText) { recValue!!.otherChoiceValue = it }
        // External and integration fields never use the inline list, and return before
        // buildSingleChoiceList.
        if (type == ZCFieldType.EXTERNAL_FIELD || type == ZCFieldType.INTEGRATION) {
            v!!.findViewById<View>(R.id.dropdownIconLayout).visibility = VISIBLE
            val clickListener = OnClickListener { view -> onSingleChoiceFieldClick(mandatoryAlertView, fieldValueEditText, type, view) }
            fieldValueEditText.setOnClickListener(clickListener)
            v!!.findViewById<View>(R.id.fieldLayout).setOnClickListener(clickListener)
            return
        }
        // Shows the inline radio list, or an input with a sheet opener when the field is not
        // inline.
        buildSingleChoiceList(type)
        // This is exactly the case in which buildSingleChoiceList chose the sheet branch. Setting
        // the listeners again replaces the ones it set, so taps reach onSingleChoiceFieldClick.
        if (type != ZCFieldType.RADIO || zcField.isLookup || recValue!!.choices.size > inlineChoiceMaxCount) {
            // The sheet reads the field and its value from the user objects that this tap stores.
            v!!.findViewById<View>(R.id.dropdownIconLayout).visibility = VISIBLE
            val clickListener = OnClickListener { view -> onSingleChoiceFieldClick(mandatoryAlertView, fieldValueEditText, type, view) }
            fieldValueEditText.setOnClickListener(clickListener)
            v!!.findViewById<View>(R.id.fieldLayout).setOnClickListener(clickListener)
        }
        // Lookups that allow new entries get an add button. It stores the lookup field and the
        // value, marks the form as edited and opens FormActivity with entry type 5 for
        // REQUEST_LOOKUP_ADD_ENTRY.
        if (zcField.isLookup && zcField.isNewEntriesAllowed) {
            val addEntry = v!!.findViewById<LinearLayout>(R.id.lookUpAddNewEntryButton)
            addEntry.visibility = VISIBLE
            addEntry.setOnClickListener {
                ZCBaseUtil.setUserObject("LOOKUP_FIELD", zcField)
                ZCBaseUtil.setUserObject("choiceValue", recValue)
                fragment.setExitFormWithAlert(true)
                val intent = Intent(mActivity, FormActivity::class.java)
                intent.putExtra("FORM_ENTRY_TYPE", 5)
                fragment.startActivityForResult(intent, FormFragment.REQUEST_LOOKUP_ADD_ENTRY)
            }
        }
    }

    /**
     * The label is set directly, so the side-layout alignment and height in setDisplayName do not
     * apply to decision rows.
     */
    private fun buildDecisionField(inflater: LayoutInflater, displayName: String?) {
        v = inflater.inflate(R.layout.android_decision_field_layout, null)
        v!!.findViewById<ZCCustomTextView>(R.id.fieldDisplayName).text = ZCBaseUtilKt.stringFromHtml(displayName ?: "")
        showInlineToolTip(v!!.findViewById(R.id.ToolTipView))
        val switchButton = v!!.findViewById<SwitchCompat>(R.id.switchButton)
        val fieldLayout = v!!.findViewById<ConstraintLayout>(R.id.fieldLayout)
        val mandatoryAlertView = v!!.findViewById<LinearLayout>(R.id.mandatoryAlertView)
        // Only "true", in any case, checks the switch. Null or any other text leaves it off.
        switchButton.isChecked = recValue!!.value.equals("true", ignoreCase = true)
        // Taps go to the row listener alone, which toggles the switch itself.
        switchButton.isClickable = false
        fieldLayout.setOnClickListener { view -> onSwitchFieldClick(this, switchButton, fieldLayout, mandatoryAlertView, view) }
    }

    /**
     * Builds image, file and video rows. Each shows either a "choose" state or a preview,
     * depending on whether the record value already holds a file, a path or a value. The preview's
     * taps open menus to view, play or remove.
     */
    private fun buildMediaField(inflater: LayoutInflater, displayName: String?) {
        v = inflater.inflate(R.layout.android_media_field_layout, null)
        setDisplayName(v!!.findViewById(R.id.fieldDispalyName), displayName)
        showInlineToolTip(v!!.findViewById(R.id.ToolTipView))
        val type = zcField.type
        val mandatoryAlertView = v!!.findViewById<LinearLayout>(R.id.mandatoryAlertView)
        val fieldValueBeforeSelect = v!!.findViewById<RelativeLayout>(R.id.fieldValueBeforeSelect)
        val previewLayoutAfterSelect = v!!.findViewById<RelativeLayout>(R.id.previewLayoutAfterSelect)
        val previewImageView = v!!.findViewById<ImageView>(R.id.previewImageView)
        val mediaEditText = v!!.findViewById<ZCCustomEditText>(R.id.mediaFieldValueEditText)
        val filePreviewLayout = v!!.findViewById<LinearLayout>(R.id.filePreviewLayout)
        val filePreviewTextView = v!!.findViewById<ZCCustomTextView>(R.id.filePreviewTextView)
        mediaEditText.isFocusable = false
        mediaEditText.hint = resources.getString(when (type) {
            ZCFieldType.IMAGE -> R.string.form_label_addphoto
            ZCFieldType.VIDEO -> R.string.form_label_addvideo
            else -> R.string.form_label_addfile
        })
        // Any one of an in-memory file, a stored path or a non-empty value counts as having a
        // value.
        val hasValue = recValue!!.fileValue != null || recValue!!.filePath.isNotEmpty() || !recValue!!.value.isNullOrEmpty()
        when (type) {
            ZCFieldType.IMAGE -> {
                val imageLinkLayout = v!!.findViewById<RelativeLayout>(R.id.imageLinkLayout)
                val linkValueEditText = v!!.findViewById<ZCCustomEditText>(R.id.linkValueEditText)
                val alpha = AlphaAnimation(1f, 0.3f)
                val value = recValue!!.value ?: ""
                val isLink = value.startsWith("http://") || value.startsWith("https://")
                if (isLink) {
                    imageLinkLayout.visibility = VISIBLE
                    fieldValueBeforeSelect.visibility = GONE
                    linkValueEditText.setText(value)
                } else if (hasValue) {
                    fieldValueBeforeSelect.visibility = GONE
                    previewLayoutAfterSelect.visibility = VISIBLE
                    val bitmap = recValue!!.fileValue as? Bitmap
                    if (bitmap != null) {
                        previewImageView.setImageBitmap(bitmap)
                        // The tag keeps the bitmap that the preview menu opens. Code that reads it
                        // casts it to Bitmap.
                        previewLayoutAfterSelect.tag = bitmap
                    } else {
                        val progressBar = v!!.findViewById<ProgressBar>(R.id.media_progress_bar)
                        BitmapDownloaderTask(recValue!!, zcField, previewLayoutAfterSelect, progressBar, previewImageView, value, this).execute()
                    }
                }
                // Both the empty state and the input open the photo source chooser or the camera
                // through onImageLinkClick.
                val chooser = OnClickListener { view ->
                    onImageLinkClick(this, mandatoryAlertView, zcField.userInput, imageLinkLayout, fieldValueBeforeSelect, alpha, linkValueEditText, view)
                }
                fieldValueBeforeSelect.setOnClickListener(chooser)
                mediaEditText.setOnClickListener(chooser)
                // Editing the link text stores the link as the value.
                watchText(linkValueEditText) { recValue!!.value = it }
                v!!.findViewById<View>(R.id.removeLink).setOnClickListener { view ->
                    onLinkRemoveClick(this, linkValueEditText, imageLinkLayout, fieldValueBeforeSelect, mediaEditText, view)
                }
                // Adds the view/remove menu to the preview's file name text.
                constructLayout(previewLayoutAfterSelect, previewImageView, fieldValueBeforeSelect, filePreviewTextView)
                // Tapping the image acts like tapping the file name.
                previewImageView.setOnClickListener { filePreviewTextView.performClick() }
            }
            ZCFieldType.VIDEO -> {
                // The input's listener records or chooses a video. The empty state forwards to it.
                constructLayout(mediaEditText, mandatoryAlertView)
                fieldValueBeforeSelect.setOnClickListener { mediaEditText.performClick() }
                if (hasValue) {
                    fieldValueBeforeSelect.visibility = GONE
                    previewLayoutAfterSelect.visibility = VISIBLE
                    // An empty path makes a File that does not exist, so no thumbnail is made for
                    // it.
                    val videoFile = File(recValue!!.filePath)
                    filePreviewTextView.text = recValue!!.fileName ?: videoFile.name
                    if (videoFile.exists()) {
                        // A thumbnail that cannot be made leaves the preview layout with no image.
                        FormUtilBase.createVideoThumbnail(videoFile.path)?.let {
                            setBitmapVideoFieldNew(it, previewLayoutAfterSelect, fieldValueBeforeSelect, previewImageView)
                        }
                    }
                    previewLayoutAfterSelect.setOnClickListener { view -> onVideoPreviewClick(previewLayoutAfterSelect, fieldValueBeforeSelect, videoFile, view) }
                    filePreviewTextView.setOnClickListener { view -> onVideoFileNameClick(previewLayoutAfterSelect, fieldValueBeforeSelect, videoFile, view) }
                }
            }
            else -> {
                // Non-image, non-video uploads open the file picker through onPickFileClick.
                val pick = OnClickListener { view -> onPickFileClick(mandatoryAlertView, view) }
                fieldValueBeforeSelect.setOnClickListener(pick)
                mediaEditText.setOnClickListener(pick)
                if (hasValue) {
                    fieldValueBeforeSelect.visibility = GONE
                    previewLayoutAfterSelect.visibility = VISIBLE
                    filePreviewLayout.visibility = VISIBLE
                    // Uses the file name, falling back to the stored value.
                    filePreviewTextView.text = recValue!!.fileName ?: recValue!!.value
                }
                v!!.findViewById<View>(R.id.filePreviewRemove).setOnClickListener { view ->
                    onRemoveFileClick(fieldValueBeforeSelect, previewLayoutAfterSelect, filePreviewTextView, view)
                }
            }
        }
    }

    /**
     * Builds the audio row. An empty field opens the recorder, and a recorded field shows a
     * playback strip whose tap offers play or remove.
     */
    private fun buildAudioField(inflater: LayoutInflater, displayName: String?) {
        v = inflater.inflate(R.layout.android_audio_field_layout, null)
        setDisplayName(v!!.findViewById(R.id.fieldDispalyName), displayName)
        showInlineToolTip(v!!.findViewById(R.id.ToolTipView))
        val mandatoryAlertView = v!!.findViewById<LinearLayout>(R.id.mandatoryAlertView)
        val fieldValueBeforeSelect = v!!.findViewById<RelativeLayout>(R.id.fieldValueBeforeSelect)
        val playBackLayout = v!!.findViewById<LinearLayout>(R.id.playBackLayout)
        val playBackLayoutContainer = v!!.findViewById<LinearLayout>(R.id.playBackLayoutContainer)
        val mediaEditText = v!!.findViewById<ZCCustomEditText>(R.id.mediaFieldValueEditText)
        mediaEditText.isFocusable = false
        mediaEditText.hint = resources.getString(R.string.form_label_recordaudio)
        // The field's duration is in seconds; the recorder counts milliseconds.
        val duration = (if (zcField.duration > 0) zcField.duration else 60) * 1000
        val record = OnClickListener { view -> onRecordAudioClick(mandatoryAlertView, duration, view) }
        fieldValueBeforeSelect.setOnClickListener(record)
        mediaEditText.setOnClickListener(record)
        // A stored path brings back the playback state and targetfilePath, which the playback
        // dialog needs before it will show.
        if (recValue!!.filePath.isNotEmpty()) {
            targetfilePath = recValue!!.filePath
            fieldValueBeforeSelect.visibility = GONE
            playBackLayout.visibility = VISIBLE
            playBackLayoutContainer.visibility = VISIBLE
            // The duration text view shows the file name.
            v!!.findViewById<ZCCustomTextView>(R.id.durationTextview).text = recValue!!.fileName
        }
        playBackLayout.setOnClickListener { view -> onAudioPlayBackClick(fieldValueBeforeSelect, playBackLayout, playBackLayoutContainer, view) }
    }

    /**
     * Builds the signature row. An empty field opens the signature screen, and a stored signature
     * shows as an image with a remove action.
     */
    private fun buildSignatureField(inflater: LayoutInflater, displayName: String?) {
        v = inflater.inflate(R.layout.android_signature_field_layout, null)
        setDisplayName(v!!.findViewById(R.id.fieldDispalyName), displayName)
        showInlineToolTip(v!!.findViewById(R.id.ToolTipView))
        val mandatoryAlertView = v!!.findViewById<LinearLayout>(R.id.mandatoryAlertView)
        val fieldValueEditText = v!!.findViewById<ZCCustomEditText>(R.id.fieldValueEditText)
        val fieldValueBeforeSelect = v!!.findViewById<LinearLayout>(R.id.fieldValueBeforeSelect)
        val signatureContainerLayout = v!!.findViewById<LinearLayout>(R.id.signatureContainerLayout)
        val signatureImageView = v!!.findViewById<ImageView>(R.id.signatureImageView)
        fieldValueEditText.isFocusable = false
        fieldValueEditText.hint = resources.getString(R.string.form_label_signhere)
        // Both the input and the empty state open the signature screen. onSignatureFieldClick does
        // nothing once a signature exists.
        val sign = OnClickListener { onSignatureFieldClick(mandatoryAlertView, fieldValueEditText) }
        fieldValueBeforeSelect.setOnClickListener(sign)
        fieldValueEditText.setOnClickListener(sign)
        // Only a Bitmap in fileValue switches the row to show the signature.
        val signature = recValue!!.fileValue as? Bitmap
        if (signature != null) {
            fieldValueBeforeSelect.visibility = GONE
            signatureContainerLayout.visibility = VISIBLE
            signatureImageView.setImageBitmap(signature)
        }
        v!!.findViewById<View>(R.id.signatureRemove).setOnClickListener {
            confirmSignatureRemoval(signatureImageView, fieldValueBeforeSelect, signatureContainerLayout)
        }
    }

    /**
     * Builds the subform row, showing the row count. A tap opens entry, a listing of rows or an
     * alert, depending on onSubformFieldClick.
     */
    private fun buildSubFormField(inflater: LayoutInflater, displayName: String?) {
        v = inflater.inflate(R.layout.android_subform_field_layout, null)
        setDisplayName(v!!.findViewById(R.id.fieldDispalyName), displayName)
        showInlineToolTip(v!!.findViewById(R.id.ToolTipView))
        val mandatoryAlertView = v!!.findViewById<LinearLayout>(R.id.mandatoryAlertView)
        val fieldValueEditText = v!!.findViewById<ZCCustomEditText>(R.id.fieldValueEditText)
        fieldValueEditText.isFocusable = false
        val rows = zcField.subFormEntriesSize
        // Zero rows gives empty text so the "add row" hint shows. Otherwise the plural resource
        // formats the count.
        fieldValueEditText.setText(if (rows == 0) "" else resources.getQuantityString(R.plurals.form_subform_rows, rows, rows))
        fieldValueEditText.hint = resources.getString(R.string.form_label_addrow)
        val open = OnClickListener { onSubformFieldClick(mandatoryAlertView, fieldValueEditText) }
        fieldValueEditText.setOnClickListener(open)
        v!!.findViewById<View>(R.id.fieldLayout).setOnClickListener(open)
    }

    /** The sub-values of a name or address field, kept in its value as JSON by sub-field label. */
    private fun subValues(): JSONObject = try {
        // The value is parsed again on every call. Null or text that is not JSON gives an empty
        // object, so the first sub-field edit of such a value replaces it with JSON holding only
        // that key. For example, "abc" becomes {"first":"Ann"} after typing Ann into the sub-field
        // labelled first.
        JSONObject(recValue!!.value ?: "")
    } catch (e: JSONException) {
        JSONObject()
    }

    private fun bindSubValue(editText: ZCCustomEditText, labelName: String?, onChange: () -> Unit = {}) {
        // A sub-field with no label name gets no text and no watcher.
        val key = labelName ?: return
        // optString gives an empty string for a key that is not there.
        editText.setText(subValues().optString(key))
        watchText(editText) { text ->
            recValue!!.value = subValues().put(key, text).toString()
            onChange()
        }
    }

    /**
     * Builds the name row. The prefix comes from a choice sheet and the other parts are text
     * inputs. All of them are stored as one JSON value keyed by the field's label names.
     */
    private fun buildNameField(inflater: LayoutInflater, displayName: String?) {
        v = inflater.inflate(R.layout.android_name_field_layout, null)
        v!!.findViewById<ZCCustomTextView>(R.id.fieldDisplayName).text = ZCBaseUtilKt.stringFromHtml(displayName ?: "")
        showInlineToolTip(v!!.findViewById(R.id.toolTipLayout))
        val mandatoryAlertView = v!!.findViewById<LinearLayout>(R.id.mandatoryAlertView)
        val prefix = v!!.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextPrefix)
        prefix.isFocusable = false
        prefix.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getNameFieldRightDrawable(), null)
        // A prefix picked in the sheet arrives as choiceValue and is copied into the JSON before
        // display. For example, a choice with value Dr. and prefix label p gives {"p":"Dr.", ...}.
        val prefixKey = zcField.prefixLabelName
        val pickedPrefix = recValue!!.choiceValue
        if (pickedPrefix != null && prefixKey != null) {
            recValue!!.value = subValues().put(prefixKey, pickedPrefix.value).toString()
        }
        prefix.setText(if (prefixKey == null) "" else subValues().optString(prefixKey))
        // The prefix input opens the choice sheet and does not take typing.
        prefix.setOnClickListener { view -> onChoiceFieldClickWithPrefix(this, mandatoryAlertView, prefix, view) }
        prefix.visibility = if (zcField.isPrefix) VISIBLE else GONE
        val parts = listOf(
            Triple(R.id.fieldValueEditTextFirstName, zcField.firstNameLabelName, zcField.isFirstName),
            Triple(R.id.fieldValueEditTextLastName, zcField.lastNameLabelName, zcField.isLastName),
            Triple(R.id.fieldValueEditTextSuffix, zcField.suffixLabelName, zcField.isSuffix))
        // Hidden parts are still bound so their stored text is shown and kept. Only visible parts
        // get focus handling.
        for ((id, labelName, shown) in parts) {
            val editText = v!!.findViewById<ZCCustomEditText>(id)
            editText.visibility = if (shown) VISIBLE else GONE
            bindSubValue(editText, labelName)
            if (shown) {
                setFieldProperties(editText, mandatoryAlertView)
            }
        }
    }

    /**
     * Builds the address row. Address lines are text inputs stored as JSON by label name, the
     * country comes from a sheet, and an optional coordinates strip shows the latitude and
     * longitude. Editing any line marks the address as changed for the coordinate lookup.
     */
    private fun buildAddressField(inflater: LayoutInflater, displayName: String?) {
        v = inflater.inflate(R.layout.android_address_field_layout, null)
        v!!.findViewById<ZCCustomTextView>(R.id.fieldDisplayName).text = ZCBaseUtilKt.stringFromHtml(displayName ?: "")
        showInlineToolTip(v!!.findViewById(R.id.toolTipLayout))
        val mandatoryAlertView = v!!.findViewById<LinearLayout>(R.id.mandatoryAlertView)
        val onLineChange = {
            // The typed address is what the geocoder reads for the field's coordinates.
            val previous = zcField.previousRecordValue
            if (previous != null) {
                previous.displayValue = addressText()
                previous.addressValueChange = true
            }
            recValue!!.addressValueChange = true
        }
        // Each entry gives the input id, the JSON key and whether the part is shown.
        val parts = listOf(
            Triple(R.id.fieldValueEditTextAddressLine1, zcField.addressLine1LabelName, zcField.isAddressLine1),
            Triple(R.id.fieldValueEditTextAddressLine2, zcField.addressLine2LabelName, zcField.isAddressLine2),
            Triple(R.id.fieldValueEditTextCity, zcField.districtCityLabelName, zcField.isDistrictCity),
            Triple(R.id.fieldValueEditTextState, zcField.stateProvinceLabelName, zcField.isStateProvince),
            Triple(R.id.fieldValueEditTextPostalCode, zcField.postalCodeLabelName, zcField.isPostalCode))
        for ((id, labelName, shown) in parts) {
            val editText = v!!.findViewById<ZCCustomEditText>(id)
            editText.visibility = if (shown) VISIBLE else GONE
            bindSubValue(editText, labelName, onLineChange)
            if (shown) {
                setFieldProperties(editText, mandatoryAlertView)
            }
        }
        // The country input does not take typing. A tap opens the choice sheet.
        val country = v!!.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextCountry)
        country.visibility = if (zcField.isCountry) VISIBLE else GONE
        country.isFocusable = false
        country.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getAddressFieldRightDrawable(), null)
        val countryKey = zcField.countryLabelName
        // An empty choice list is filled with every known country, using the name as both key and
        // value, so the sheet can list them.
        if (recValue!!.choices.isEmpty()) {
            recValue!!.addChoices(ZCCountries.COUNTRIES.map { ZCChoice(it.name, it.name) })
        }
        // A country picked in the sheet is copied into the JSON under the country key before
        // display.
        val pickedCountry = recValue!!.choiceValue
        if (pickedCountry != null && countryKey != null) {
            recValue!!.value = subValues().put(countryKey, pickedCountry.value).toString()
        }
        country.setText(if (countryKey == null) "" else subValues().optString(countryKey))
        country.setOnClickListener { view -> onCountryClick(this, mandatoryAlertView, country, view) }
        val latLngLayout = v!!.findViewById<View>(R.id.backgroundForLatLong)
        val fieldValueLatLng = v!!.findViewById<ZCCustomTextView>(R.id.fieldValueLatLng)
        val locationIcon = v!!.findViewById<ZCCustomTextView>(R.id.location_icon)
        val latitude = recValue!!.latitude
        val longitude = recValue!!.longitude
        // The coordinates strip appears when coordinates are captured or can be adjusted.
        if (zcField.isCaptureGeoCoordinates || zcField.isAdjustLocation) {
            latLngLayout.visibility = VISIBLE
            // Valid coordinates are shown as "lat, lng" and also written into the JSON under
            // latitude and longitude. The adjust icon shows only when adjusting is allowed, and
            // onLatLngClick works only while it is visible.
            if (ZCBaseUtil.isValidCoordinate(latitude) && ZCBaseUtil.isValidCoordinate(longitude)) {
                fieldValueLatLng.text = "$latitude, $longitude"
                recValue!!.value = subValues().put("latitude", latitude).put("longitude", longitude).toString()
                locationIcon.visibility = if (zcField.isAdjustLocation) VISIBLE else GONE
            } else {
                locationIcon.visibility = GONE
            }
            latLngLayout.setOnClickListener { view -> onLatLngClick(latLngLayout, locationIcon, this, fieldValueLatLng, view) }
        }
    }

    /** The typed address lines, joined, as the geocoder reads them. */
    private fun addressText(): String {
        val values = subValues()
        return listOf(zcField.addressLine1LabelName, zcField.addressLine2LabelName, zcField.districtCityLabelName,
            zcField.stateProvinceLabelName, zcField.postalCodeLabelName, zcField.countryLabelName)
            .mapNotNull { it?.let { key -> values.optString(key) } }.filter { it.isNotEmpty() }.joinToString(", ")
    }

    /**
     * Builds the phone row. The stored value is the dial code followed by the number. It is split
     * for display by the longest matching dial code, and joined again whenever the number or the
     * picked dial code changes.
     */
    private fun buildPhoneField(inflater: LayoutInflater, displayName: String?) {
        v = inflater.inflate(R.layout.android_phonenumber_field_layout, null)
        v!!.findViewById<ZCCustomTextView>(R.id.fieldDisplayName).text = ZCBaseUtilKt.stringFromHtml(displayName ?: "")
        showInlineToolTip(v!!.findViewById(R.id.ToolTipView))
        val mandatoryAlertView = v!!.findViewById<LinearLayout>(R.id.mandatoryAlertView)
        val dialCode = v!!.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextDialCode)
        val number = v!!.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextPhoneNumber)
        dialCode.isFocusable = false
        dialCode.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getPhoneNoRightDrawable(), null)
        number.inputType = InputType.TYPE_CLASS_PHONE
        val value = recValue!!.value ?: ""
        // Among dial codes that begin the value, the longest wins, so a value that matches both +1
        // and +12 takes +12. An empty value or no match falls back to getDefaultCountryToDisplay.
        val country = ZCCountries.COUNTRIES.filter { value.startsWith(it.dialCode) }.maxByOrNull { it.dialCode.length }
            ?: getDefaultCountryToDisplay()
        dialCode.setText(country?.dialCode ?: "")
        // The number is the rest of the value after the dial code, trimmed. Without a matching
        // dial code, the whole value is shown.
        number.setText(if (country != null && value.startsWith(country.dialCode)) value.substring(country.dialCode.length).trim() else value)
        // An empty number stores "", so a dial code is never stored alone.
        val update = { recValue!!.value = if (number.text.isNullOrEmpty()) "" else dialCode.text.toString() + number.text.toString() }
        watchText(number) { update() }
        dialCode.setOnClickListener {
            // A non-empty allowed list limits the picker. Region codes that do not resolve to a
            // country are dropped.
            val countries = if (zcField.allowedCountries.isEmpty()) ZCCountries.COUNTRIES
            else zcField.allowedCountries.mapNotNull { ZCFormUtil.getCountryFromRegionCode(it) }
            // The adapter marks the country whose dial code matches the current text.
            val adapter = PhoneNumberSpinnerAdapter(mActivity!!, countries, countries.firstOrNull { it.dialCode == dialCode.text.toString() })
            AlertDialog.Builder(mActivity!!).setAdapter(adapter) { dialog, which ->
                dialCode.setText(countries[which].dialCode)
                update()
                dialog.dismiss()
            }.show()
        }
        v!!.findViewById<ZCCustomTextView>(R.id.contacts_icon).setOnClickListener { view ->
            onPhoneContactClick(this, mandatoryAlertView, number, view)
        }
        // Only the number input gets focus handling, which also validates the whole number when
        // focus leaves it.
        setFieldProperties(number, mandatoryAlertView)
    }

    /** What an AR field's model sheet tells the field when it closes: a chosen model is shown. */
    private fun buildARBottomSheetClickListener(layout: ZCFieldlLayoutAndroid): ARFieldBottomSheetCallbackListener? =
        object : ARFieldBottomSheetCallbackListener {
            override fun arBottomSheetCallBack(recordValue: ZCRecordValue?, isValueSelected: Boolean) {
                // Clearing the sheet reference lets the next tap create a new sheet.
                layout.bottomSheetDialogFragment = null
                // A cancelled sheet leaves the field as it was. A chosen model marks the form as
                // edited and updates the row, which also runs the rules.
                if (isValueSelected && recordValue != null) {
                    layout.fragment.setExitFormWithAlert(true)
                    layout.setValueToARField(recordValue)
                }
            }
        }

    /** Opens the chosen AR model in the AR viewer when the device supports AR; otherwise says why not. */
    private fun setValueToARFieldCallback(recordValue: ZCRecordValue, view: View, arModel: ARModel): ARAvailablityCallback =
        object : ARAvailablityCallback {
            override fun onARStatusReceived(status: Int, isNetworkError: Boolean) {
                if (status == ARUtil.STATUS_SUPPORTED) {
                    // Needs a current component. Request code 56 comes back to the fragment.
                    val inputData = ARViewerInputData(ZOHOCreator.currentComponent!!)
                    inputData.inputARModel = arModel
                    inputData.arField = zcField
                    ARUtil.startActivityForModelViewer(mActivity!!, fragment, 56, inputData,
                        ZCFormUtil.getARViewerDefaultConfig(ARViewerType.MARKERLESS, zcField), FormARViewModelHelper::class)
                } else {
                    ARUtil.doDefaultHandlingForARUnsupportOrErrorStatus(mActivity!!, view, status, isNetworkError)
                }
            }
        }

    /** Shows the inline radio list again with the given choice picked. */
    private fun refreshAdapter(choices: List<ZCChoice>, choice: ZCChoice?) {
        val listView = v!!.findViewById<ExpandableHeightListViewConditions>(R.id.inlineChoiceListView)
        val adapter = listView.adapter as SingleSelectAdapter
        // The given choice is passed as selected only when its isChoiceSelected flag is set.
        // Otherwise the list shows no selection.
        adapter.setZCChoicesAndSelChoice(choices, if (choice?.isChoiceSelected == true) choice else null)
        adapter.notifyDataSetChanged()
    }

    /**
     * Taps on the inline radio list, settled: once no tap has come for half a second, the picked
     * choice becomes the field's last user value.
     */
    private var deBounceSubject: DeBounceSubject? = null

    /**
     * Created on the first inline radio tap and then reused.
     */
    private fun initDeBounceSubject() {
        deBounceSubject = DeBounceSubject(500L) {
            // Outside rule runs, the settled choice becomes the previous value.
            if (!fragment.isRulesRunning) {
                zcField.previousRecordValue?.choiceValue = recValue?.choiceValue
            }
        }
    }

    /**
     * A trailing-edge debounce on the main looper. Each onNext removes the pending run and posts
     * it again, so calls at 0, 300 and 600 ms with a 500 ms delay run the action once, at 1100 ms.
     * The value argument is not read.
     */
    private class DeBounceSubject(private val delayMillis: Long, private val action: () -> Unit) {
        /**
         * Bound to the main looper, so the action runs on the UI thread whichever thread calls
         * onNext.
         */
        private val handler = Handler(Looper.getMainLooper())
        /**
         * One Runnable instance is kept so that removeCallbacks can cancel exactly the pending
         * run.
         */
        private val runnable = Runnable { action() }

        fun onNext(value: Int) {
            handler.removeCallbacks(runnable)
            handler.postDelayed(runnable, delayMillis)
        }
    }

    // Handles a choice in the audio options dialog: plays the recorded audio or asks before removing it.
    private fun onAudioOptionClick(
        dialog: AlertDialog,
        fieldValueBeforeSelect: RelativeLayout,
        playBackLayout: LinearLayout,
        playBackLayoutContainer: LinearLayout,
        parent: AdapterView<*>,
        view: View?,
        position: Int,
        id: Long,
    ) {
        // Items are matched by their localized label, so the check compares against the same
        // string resources used to build the list.
        if (parent.adapter != null && parent.adapter is AlertDialogListviewAdapter) {
            val adapter = parent.adapter as AlertDialogListviewAdapter
            val item = adapter.getItem(position)
            val value = (item!! as ValueAndIconPair).value
            if (value == context.resources.getString(R.string.form_label_playaudio)) {
                val uri = Uri.parse(targetfilePath)
                val intent = Intent(Intent.ACTION_VIEW)
                // The extension is the text after the last dot. For example, a name ending in .mp4
                // gives mp4, and MimeTypeMap turns that into its MIME type.
                val parts = Regex("\\.").split(targetfilePath!!, 0).toTypedArray()
                val extension: String? = parts[parts.size - 1]
                val mimeType = if (extension != null) {
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                } else {
                    null
                }
                // Internal paths, and every path on API 24 and above, are shared as a FileProvider
                // content URI with the authority packageName + ".provider" and read permission.
                // Older versions pass the path parsed as a URI.
                if (FormUtilBase.isInternalStorage(targetfilePath!!)) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.setDataAndType(
                        FileProvider.getUriForFile(mActivity!!, mActivity!!.packageName + ".provider", File(targetfilePath)),
                        mimeType
                    )
                } else if (Build.VERSION.SDK_INT >= 24) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.setDataAndType(
                        FileProvider.getUriForFile(mActivity!!, mActivity!!.packageName + ".provider", File(targetfilePath)),
                        mimeType
                    )
                } else {
                    intent.setDataAndType(uri, mimeType)
                }
                // If no installed app can handle the intent, the in-app player from ZCBaseUtil
                // plays the file.
                val list: List<ResolveInfo> = context.packageManager.queryIntentActivities(intent, 0)
                if (list.size > 0) {
                    mActivity!!.startActivity(intent)
                } else {
                    ZCBaseUtil.getCustomAudioPlayer(targetfilePath, mActivity)
                }
            } else if (value == context.resources.getString(R.string.form_label_removeaudio)) {
                fragment.setExitFormWithAlert(true)
                val message = mActivity!!.getString(
                    R.string.do_you_want_to_remove_msg_with_dynamic_fieldName,
                    zcField.displayName!!.toLowerCase()
                )
                val removeDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(
                    mActivity!!, "", message, mActivity!!.getString(R.string.ui_label_remove)
                )
                // The positive button is the "remove" button.
                ZCBaseUtil.getAlertDialogButton(removeDialog, DialogInterface.BUTTON_POSITIVE).setOnClickListener { button ->
                    removeRecordedAudio(fieldValueBeforeSelect, playBackLayout, playBackLayoutContainer, removeDialog, button)
                }
            }
        }
        // The options dialog closes after any item, including labels that match neither branch.
        dialog.dismiss()
    }

    private fun isClickToOptionsUrl(url: String?): Boolean {
        fun String?.isNullOrEmpty(): Boolean {
            return this == null || this.length == 0
        }

        if (url.isNullOrEmpty()) {
            return false
        }
        var trimmedUrl = run {
            var startIndex = 0
            var endIndex = url!!.length - 1
            var startFound = false

            while (startIndex <= endIndex) {
                val index = if (!startFound) startIndex else endIndex
                val match = url[index] <= 32.toChar()

                if (!startFound) {
                    if (!match) {
                        startFound = true
                    } else {
                        startIndex++
                    }
                } else if (!match) {
                    break
                } else {
                    endIndex--
                }
            }

            url.subSequence(startIndex, endIndex + 1).toString()
        }
        return trimmedUrl.startsWith("tel:") || trimmedUrl.startsWith("mailto:") || trimmedUrl.startsWith("geo:") || trimmedUrl.startsWith("maps:")
    }



    /**
     * Opens the screen for adjusting the map location, but only when the adjust icon is visible
     * and both coordinates are valid. It stores the record value, the field and, for subform
     * fields, this row before starting.
     */
    private fun onLatLngClick(latLngLayoutBackground: View, locationIconForLatLng: ZCCustomTextView, layout: ZCFieldlLayoutAndroid, fieldValueLatLng: ZCCustomTextView, view: View) {
        latLngLayoutBackground.requestFocus()
        if (locationIconForLatLng.visibility == VISIBLE) {
            if (ZCBaseUtil.isValidCoordinate(layout.recValue!!.latitude) && ZCBaseUtil.isValidCoordinate(layout.recValue!!.longitude)) {
                // Disabling the strip and its text blocks a second tap while the screen starts.
                // Both are enabled again 300 ms later.
                latLngLayoutBackground.isEnabled = false
                fieldValueLatLng.isEnabled = false
                if (layout.zcField.isSubformField) {
                    ZCBaseUtil.setUserObject("ADDRESS_FIELD_UI_OBJECT" + layout.zcField.fieldName, layout)
                }
                ZCBaseUtil.setUserObject("choiceValue", layout.recValue)
                ZCBaseUtil.setUserObject("ADDRESSFIELD", layout.zcField)
                val intent = Intent(layout.context, AdjustLocationForAddressActivity::class.java)
                layout.fragment.startActivityForResult(intent, FormFragment.REQUEST_ADJUST_LOCATION)

                latLngLayoutBackground.handler.postDelayed({
                    enableLatLngAfterDelay(latLngLayoutBackground, fieldValueLatLng)
                }, 300)
            }
        }
    }

    private fun enableLatLngAfterDelay(latLngLayoutBackground: View, fieldValueLatLng: ZCCustomTextView) {
        latLngLayoutBackground.isEnabled = true
        fieldValueLatLng.isEnabled = true
    }

    /**
     * Opens the country choice sheet with the same steps as the other choice openers: focus, hide
     * keyboard, clear alert, store objects, and skip if this row's sheet is already visible.
     */
    private fun onCountryClick(layout: ZCFieldlLayoutAndroid, mandatoryAlertViewCountry: LinearLayout, fieldValueEditTextCountry: ZCCustomEditText, view: View) {
        layout.requestFocus()
        if (layout.mActivity!!.currentFocus != null) {
            val inputManager = layout.mActivity!!.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(layout.mActivity!!.currentFocus!!.windowToken, 0)
        }
        if (mandatoryAlertViewCountry.visibility == VISIBLE) {
            mandatoryAlertViewCountry.visibility = GONE
            layout.clearColorFiter(fieldValueEditTextCountry)
        }
        ZCBaseUtil.setUserObject("FORM_FRAGMENT_OBJ", layout.fragment)
        if (layout.zcField.isSubformField) {
            ZCBaseUtil.setUserObject("CHOICE_FIELD_UI_OBJECT" + layout.zcField.fieldName, layout)
        }
        ZCBaseUtil.setUserObject("choiceValue", layout.recValue)
        if (layout.bottomSheetDialogFragment != null) {
            if (layout.bottomSheetDialogFragment!!.isVisible) return
        }

        layout.bottomSheetDialogFragment = BottomSheetListFragment(layout.fragment, layout.recValue)
        layout.bottomSheetDialogFragment!!.show(layout.mActivity!!.supportFragmentManager, layout.bottomSheetTag)
    }


    /**
     * Asks before removing the AR model. The field's display name must not be null, because it is
     * lower-cased into the message.
     */
    private fun onRemoveArModelClick(layout: ZCFieldlLayoutAndroid, view: View) {
        val message = layout.mActivity!!.getString(R.string.do_you_want_to_remove_msg_with_dynamic_fieldName, layout.zcField.displayName!!.lowercase(Locale.getDefault()))
        val dialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(layout.mActivity!!, "", message, layout.mActivity!!.getString(R.string.ui_label_remove))
        ZCBaseUtil.getAlertDialogButton(dialog, DialogInterface.BUTTON_POSITIVE).setOnClickListener { v ->
            onRemoveArModelConfirmed(layout, dialog, v)
        }
    }
    
    /**
     * Clears the chosen model, resets the thumbnail, name and visibility to the empty state,
     * closes the dialog, then runs rules and the input hook as a selection does.
     */
    private fun onRemoveArModelConfirmed(layout: ZCFieldlLayoutAndroid, dialog: AlertDialog, v: View) {
        layout.recValue?.selectedARModel = null
        val modelThumbnailImageview = layout.v!!.findViewById<ImageView>(R.id.ar_model_thumbnail_imageview)
        modelThumbnailImageview.setImageResource(0)
        layout.v!!.findViewById<ZCCustomTextView>(R.id.modelNameTextView).text = ""
        val fieldViewBeforeSelect = layout.v!!.findViewById<View>(R.id.fieldValueBeforeSelect)
        val fieldViewAfterSelect = layout.v!!.findViewById<View>(R.id.fieldValueAfterSelect)
        fieldViewAfterSelect.visibility = GONE
        fieldViewBeforeSelect.visibility = VISIBLE
        dialog.dismiss()
        layout.arFieldRulesAndOnUserInput(layout.zcField)
    }

    /**
     * Handles a tap on an empty image field. When the gallery is not allowed and the image type is
     * 2, it goes straight to the camera. Otherwise it shows a menu whose items depend on the
     * field: take photo always, upload when the gallery is allowed, and link when the image type
     * is 3.
     */
    private fun onImageLinkClick(layout: ZCFieldlLayoutAndroid, mandatoryAlertView: LinearLayout, input: ZCUserInput?, imageLinkLayout: RelativeLayout, fieldValueBeforeSelectLayout: RelativeLayout, alpha: AlphaAnimation, linkValueEditText: ZCCustomEditText, view: View) {
        if (layout.zcField.isSubformField) {
            ZCBaseUtil.setUserObject("IMAGE_FIELD_UI_OBJECT" + layout.zcField.fieldName, layout)
        }
        // For annotated fields, annotation type 1 is moved to 3 before a new image is captured.
        if (layout.zcField.isAnnotate && layout.zcField.annotationType == 1) {
            layout.zcField.annotationType = 3
        }
        layout.requestFocus()
        if (mandatoryAlertView.visibility == VISIBLE) {
            mandatoryAlertView.visibility = GONE
            // Subform values hold their own error state, so it is cleared together with the alert.
            if (layout.zcField.isSubformField) {
                layout.recValue!!.errorOccured = false
                layout.recValue!!.errorMessage = ""
            }
        }
        // With no user input settings, this branch is skipped and the menu is shown.
        if (layout.zcField.imageType == 2 && input != null && !input.isImageFromGalleryAllowed) {
            // The fragment keeps the record value under the field name and under "CAMERA_FIELD"
            // while the camera runs.
            layout.fragment.setUserObject(layout.zcField.fieldName, layout.recValue)
            layout.fragment.setUserObject("CAMERA_FIELD", layout.recValue)
            // The camera screen takes its field id, default camera, switch, gallery and timer
            // settings from the field's user input.
            val cameraIntent = CameraUtil.getCameraIntent(layout.mActivity, ImageFieldProperties().apply {
                fieldId = layout.zcField.fieldName
                defaultCamera = input.defaultCamera
                compDisplayName = layout.zcField.displayName
                isCameraSwitchEnabled = input.isCameraSwitchAllowed
                isImageFromGalleryEnabled = input.isImageFromGalleryAllowed
                isTimerEnabled = input.isTimerEnabled
            })

            // The intent is stored before the storage and camera check, and ZCFormUtil starts it
            // only after the check.
            layout.fragment.storeCameraDetails(cameraIntent, FormFragment.REQUEST_IMAGE_CAMERA)
            val mActivity = layout.mActivity!!
            ZCFormUtil.startActivityForResultAfterCameraStorageCheck(mActivity, layout.fragment, cameraIntent,
                FormFragment.REQUEST_IMAGE_CAMERA, 44)
        } else {
            val builder = AlertDialog.Builder(layout.mActivity!!)
            val inflater = layout.mActivity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val convertView = inflater.inflate(R.layout.alert_dialog_listview, null)
            builder.setView(convertView)
            val listView = convertView.findViewById<ListView>(R.id.alertDialogListview)
            // A description of type 1 is shown at the top of the menu, because the field has no
            // focused input to attach a popup to.
            if (layout.zcField.descriptiontype == 1) {
                val toolTipMessageTextView = convertView.findViewById<ZCCustomTextView>(R.id.ToolTipMessage)
                toolTipMessageTextView.visibility = VISIBLE
                toolTipMessageTextView.text = layout.zcField.descriptionMessage
            }

            val valueAndIconPairList = ArrayList<ValueAndIconPair>()
            val takePhoto = layout.resources.getString(R.string.form_label_takephoto)
            val cameraValue = layout.resources.getString(R.string.icon_Camera)
            valueAndIconPairList.add(ValueAndIconPair(takePhoto, cameraValue))
            if (input != null && input.isImageFromGalleryAllowed) {
                val uploadPhoto = layout.resources.getString(R.string.form_label_uploadphoto)
                val uploadValue = layout.resources.getString(R.string.icon_Upload)
                valueAndIconPairList.add(ValueAndIconPair(uploadPhoto, uploadValue))
            }
            if (layout.zcField.imageType == 3) {
                val link = layout.resources.getString(R.string.form_urlfield_label_link)
                val linkValue = layout.resources.getString(R.string.icon_Link)
                valueAndIconPairList.add(ValueAndIconPair(link, linkValue))
            }
            listView.adapter = AlertDialogListviewAdapter(layout.mActivity!!, valueAndIconPairList)
            builder.setNegativeButton(layout.resources.getString(R.string.ui_label_cancel), null)
            builder.create()
            val dialog = builder.show()
            // The cancel button takes the theme colour only when an application is current.
            if (ZOHOCreator.getCurrentApplication() != null) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ZCBaseUtil.getThemeColor(layout.context as Activity))
            }
            ZCBaseUtil.customizeTextInAlertDialog(dialog, layout.context as Activity)
            // LinkOptionClickListener acts on the chosen item. It gets the views it needs to
            // switch to link mode and the dialog so it can close it.
            listView.onItemClickListener = LinkOptionClickListener(
                layout,
                imageLinkLayout,
                fieldValueBeforeSelectLayout,
                alpha,
                linkValueEditText,
                dialog,
                input
            )
        }
    }

    /**
     * Removing an image link. An empty link is cleared at once. A non-empty one asks for
     * confirmation first.
     */
    private fun onLinkRemoveClick(layout: ZCFieldlLayoutAndroid, linkValueEditText: ZCCustomEditText, imageLinkLayout: RelativeLayout, fieldValueBeforeSelectLayout: RelativeLayout, fieldValueEditText: ZCCustomEditText, view: View) {
        layout.fragment.setExitFormWithAlert(true)
        // The UI is reset to the choose state and the value cleared before the input hook is
        // called.
        if (linkValueEditText.text != null && linkValueEditText.text.toString().isEmpty()) {
            imageLinkLayout.visibility = GONE
            fieldValueBeforeSelectLayout.clearAnimation()
            fieldValueBeforeSelectLayout.visibility = VISIBLE
            fieldValueEditText.isEnabled = true
            linkValueEditText.setText("")
            layout.recValue!!.value = ""
            layout.fragment.checkAndCallOnUserInput(layout.recValue!!.field)
        } else {
            val alertMessageForRemovingLink = layout.mActivity!!.getString(R.string.form_urlfield_alert_removelink, layout.zcField.displayName!!.lowercase(Locale.getDefault()))
            val dialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(
                layout.mActivity!!,
                "",
                alertMessageForRemovingLink,
                layout.mActivity!!.getString(R.string.ui_label_remove)
            )
            ZCBaseUtil.getAlertDialogButton(dialog, DialogInterface.BUTTON_POSITIVE).setOnClickListener { v ->
                onLinkRemoveConfirmed(imageLinkLayout, fieldValueBeforeSelectLayout, fieldValueEditText, linkValueEditText, layout, dialog, v)
            }
        }
    }

    /**
     * Runs when removing a link is confirmed. It resets the link UI and value, closes the dialog,
     * then calls the input hook.
     */
    private fun onLinkRemoveConfirmed(imageLinkLayout: RelativeLayout, fieldValueBeforeSelectLayout: RelativeLayout, fieldValueEditText: ZCCustomEditText, linkValueEditText: ZCCustomEditText, layout: ZCFieldlLayoutAndroid, dialog: AlertDialog, v: View) {
        imageLinkLayout.visibility = GONE
        fieldValueBeforeSelectLayout.clearAnimation()
        fieldValueBeforeSelectLayout.visibility = VISIBLE
        fieldValueEditText.isEnabled = true
        linkValueEditText.setText("")
        layout.recValue!!.value = ""
        dialog.dismiss()
        layout.fragment.checkAndCallOnUserInput(layout.recValue!!.field)
    }


    /**
     * This overload wires the image preview's file name to a menu. It offers view (only after the
     * image is obtained) and remove. Viewing opens the annotate screen for annotated images, or a
     * preview otherwise. Removing asks, then clears every file field of the record value.
     */
    private fun constructLayout(
        previewLayoutAfterSelect: RelativeLayout,
        previewImageView: ImageView,
        fieldValueBeforeSelectLayout: RelativeLayout,
        fieldText: TextView
    ) {

        fieldText.setOnClickListener { view ->
            run {
                val builder = AlertDialog.Builder(
                    mActivity!!
                )

                val inflater = mActivity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val dialogLayout = inflater.inflate(R.layout.alert_dialog_listview, null)

                builder.setView(dialogLayout)

                val listView = dialogLayout.findViewById<View>(R.id.alertDialogListview) as ListView
                val listItems = ArrayList<ValueAndIconPair>()

                // Until the loader reports the image, only remove is offered.
                if (isImageObtained) {
                    listItems.add(
                        ValueAndIconPair(
                            resources.getString(R.string.form_label_viewphoto),
                            resources.getString(R.string.icon_View)
                        )
                    )
                }

                listItems.add(
                    ValueAndIconPair(
                        resources.getString(R.string.form_label_removephoto),
                        resources.getString(R.string.icon_Remove)
                    )
                )

                val adapter = AlertDialogListviewAdapter(
                    mActivity!!,
                    listItems
                )
                listView.adapter = adapter

                builder.setNegativeButton(resources.getString(R.string.ui_label_cancel), null)

                builder.create()
                val alertDialog: AlertDialog = builder.show()

                if (ZOHOCreator.getCurrentApplication() != null) {
                    val negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    negativeButton.setTextColor(ZCBaseUtil.getThemeColor(context as Activity))
                }

                ZCBaseUtil.customizeTextInAlertDialog(alertDialog, context as Activity)

                listView.setOnItemClickListener { parent, itemView, position, id ->
                    run {
                        if (parent.adapter != null && parent.adapter is AlertDialogListviewAdapter) {
                            val item = (parent.adapter as AlertDialogListviewAdapter).getItem(position)!!
                            val itemString = (item as ValueAndIconPair).value
                            if (itemString == context.resources.getString(R.string.form_label_viewphoto)) {

                                val imageViewIntent =
                                    Intent(mActivity, ImageViewerForFileUploadActivity::class.java)

                                // The preview's tag holds the bitmap shown. Without it an error
                                // alert is shown instead of the image.
                                if (previewLayoutAfterSelect.tag != null) {

                                    val bitmap = previewLayoutAfterSelect.tag as Bitmap

                                    ZCBaseUtil.setUserObject("FORMACTIVITY", mActivity)
                                    ZCBaseUtil.setUserObject("CAMERA_FIELD", recValue)

                                    // An annotated field with an original bitmap and annotation
                                    // type other than 1 opens the annotate screen. It gets the
                                    // original as BITMAPIMAGE and the shown bitmap as
                                    // ANNOTATED_IMAGE.
                                    if (recValue!!.fileValue != null && recValue!!.field.isAnnotate && recValue!!.field.annotationType != 1) {

                                        ZCBaseUtil.setUserObject("BITMAPIMAGE", recValue!!.fileValue as Bitmap)
                                        ZCBaseUtil.setUserObject("ANNOTATED_IMAGE", bitmap)
                                        val imageAnnotateIntent =
                                            Intent(mActivity, ImageAnnotateActivity::class.java)
                                        imageAnnotateIntent.putExtra("ISANNOTATE", true)
                                        imageAnnotateIntent.putExtra(
                                            "ZCFIELD_DISPLAY_NAME",
                                            zcField.displayName
                                        )
                                        imageAnnotateIntent.putExtra("IS_CANCEL_REQUIRED", false)
                                        imageAnnotateIntent.putExtra(
                                            "IS_UPDATE_ENABLED",
                                            isUpdateEnabled
                                        )

                                        if (zcField.isSubformField()) {
                                            ZCBaseUtil.setUserObject(
                                                "IMAGE_FIELD_UI_OBJECT" + zcField.fieldName,
                                                this@ZCFieldlLayoutAndroid
                                            )
                                        }
                                        fragment.startActivityForResult(
                                            imageAnnotateIntent,
                                            FormFragment.REQUEST_IMAGE_ANNOTATE
                                        )
                                        // The dialog is closed here because the return below skips
                                        // the shared dismiss at the end.
                                        alertDialog.dismiss()
                                        return@setOnItemClickListener
                                    } else {

                                        // Otherwise the shown bitmap is previewed from the
                                        // thumbnail view.
                                        ZCBaseUtil.setUserObject("BITMAPIMAGE", bitmap)
                                        ZCFormUtil.previewImageFromThumb(
                                            mActivity!!,
                                            previewImageView,
                                            recValue,
                                            bitmap
                                        )
                                    }

                                } else {
                                    ZCBaseUtil.showAlertDialog(
                                        mActivity!!,
                                        mActivity!!.getString(R.string.form_mediafield_error_message),
                                        ""
                                    )
                                }

                            } else if (itemString == context.resources.getString(R.string.form_label_removephoto)) {

                                // Removing marks the form as edited before asking.
                                fragment.setExitFormWithAlert(true)
                                val alertMessage = mActivity!!.getString(
                                    R.string.do_you_want_to_remove_msg_with_dynamic_fieldName,
                                    zcField.getDisplayName()!!.lowercase(Locale.getDefault())
                                )
                                val removeImageDialog =
                                    ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(
                                        mActivity!!,
                                        "",
                                        alertMessage,
                                        mActivity!!.getString(R.string.ui_label_remove)
                                    )

                                val removeImageOKButton = ZCBaseUtil.getAlertDialogButton(
                                    removeImageDialog,
                                    DialogInterface.BUTTON_POSITIVE
                                )
                                // The path is read for deletion before it is cleared, so this
                                // order must be kept. Name, bitmap, id, value and annotation JSON
                                // are all cleared too.
                                removeImageOKButton.setOnClickListener {
                                    recValue!!.fileName = null
                                    recValue!!.fileValue = null
                                    recValue!!.fileValueId = ""
                                    recValue!!.value = ""

                                    recValue!!.setAnnotateJson("", "")
                                    ZCFormUtil.deleteFileFromPath(recValue!!.filePath)
                                    recValue!!.filePath = ""
                                    recValue!!.orgFilePath = ""
                                    // Same annotation type change as a new capture.
                                    if (zcField.isAnnotate() && zcField.annotationType == 1) {
                                        zcField.annotationType = 3
                                    }

                                    // Dependent fields listed by the field lose their values and
                                    // are marked for rebuild.
                                    if (zcField.isHasZiaField()) {
                                        for (zcZiaField in zcField.getBaseZiaFields()) {
                                            zcZiaField.getRecordValue()!!.value = ""
                                            zcZiaField.setRebuildRequired(true)
                                        }
                                    }
                                    previewLayoutAfterSelect.visibility = View.GONE
                                    fieldValueBeforeSelectLayout.visibility = View.VISIBLE
                                    // Any upload in progress for this value is cleared, then the
                                    // input hook runs.
                                    fragment.loadedForm!!.clearFileUploadThread(recValue!!.fileUploaderThreadId)
                                    removeImageDialog.dismiss()
                                    fragment.checkAndCallOnUserInput(recValue!!.field)
                                }
                                // Set as soon as remove is picked, before the confirmation is
                                // answered.
                                recValue!!.isFileSelected = true
                            }
                        }
                        // Closes the menu for every item, except the annotate path, which has
                        // already closed it.
                        alertDialog.dismiss()
                    }
                }
            }
        }
    }

    /**
     * This overload wires the video input. When the gallery is allowed, a menu offers upload or
     * record. Otherwise, with no file yet and no compression running, it starts a capture intent
     * directly. Focus, error clearing and subform storage come first.
     */
    private fun constructLayout(
        fieldText: TextView,
        mandatoryAlertView: LinearLayout
    ) {

        fieldText.setOnClickListener { view ->
            run {
                requestFocus()
                if (mandatoryAlertView.visibility == View.VISIBLE) {
                    mandatoryAlertView.visibility = View.GONE
                    if (zcField.isSubformField) {
                        recValue!!.isErrorOccured = false
                        recValue!!.errorMessage = ""
                    }
                }
                if (zcField.isSubformField) {
                    ZCBaseUtil.setUserObject(
                        "VIDEO_FIELD_UI_OBJECT" + zcField.fieldName,
                        this@ZCFieldlLayoutAndroid
                    )
                    ZCBaseUtil.setUserObject(
                        "VIDEO_FIELD_SUBFORM_RECORD_OBJECT" + zcField.fieldName,
                        subFormRecord
                    )
                }

                // The menu lists upload first (position 0) and record second (position 1).
                if (zcField.isAllowFromGallery) {

                    val builder = AlertDialog.Builder(
                        mActivity!!
                    )

                    val inflater =
                        mActivity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val dialogLayout = inflater.inflate(R.layout.alert_dialog_listview, null)

                    builder.setView(dialogLayout)

                    if (zcField.getDescriptiontype() == 1) {
                        val toolTipMessage =
                            dialogLayout.findViewById<View>(R.id.ToolTipMessage) as ZCCustomTextView
                        toolTipMessage.visibility = View.VISIBLE
                        toolTipMessage.text = zcField.getDescriptionMessage()
                    }

                    val listView = dialogLayout.findViewById<View>(R.id.alertDialogListview) as ListView
                    val listItems = ArrayList<ValueAndIconPair>()

                    listItems.add(
                        ValueAndIconPair(
                            resources.getString(R.string.form_label_uploadvideo),
                            resources.getString(R.string.icon_Upload)
                        )
                    )

                    listItems.add(
                        ValueAndIconPair(
                            resources.getString(R.string.form_label_recordvideo),
                            resources.getString(R.string.icon_Video)
                        )
                    )

                    val adapter = AlertDialogListviewAdapter(
                        mActivity!!,
                        listItems
                    )
                    listView.adapter = adapter

                    builder.setNegativeButton(resources.getString(R.string.ui_label_cancel), null)

                    builder.create()
                    val alertDialog: AlertDialog = builder.show()

                    if (ZOHOCreator.getCurrentApplication() != null) {
                        val negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        negativeButton.setTextColor(ZCBaseUtil.getThemeColor(context as Activity))
                    }

                    ZCBaseUtil.customizeTextInAlertDialog(alertDialog, context as Activity)

                    listView.setOnItemClickListener { parent, itemView, position, id ->
                        run {
                            if (parent.adapter != null && parent.adapter is AlertDialogListviewAdapter) {
                                val item = (parent.adapter as AlertDialogListviewAdapter).getItem(position)!!
                                val itemString = (item as ValueAndIconPair).value
                                if (itemString == context.resources.getString(R.string.form_label_uploadvideo)) {
                                    // Upload goes to the fragment's gallery opener. Record goes to
                                    // onVideoSourceClick with position 1, which takes its camera
                                    // branch.
                                    fragment.openVideoGalleryFolder()
                                } else if (itemString == context.resources.getString(R.string.form_label_recordvideo)) {
                                    // The app's own recorder (VideoRecordActivity) records through the device's capture app.
                                    onVideoSourceClick(alertDialog, parent, itemView, position, id)
                                }
                            }
                            alertDialog.dismiss()
                        }
                    }

                } else if (recValue!!.filePath.length == 0 && !fragment.isVideoCompressionRunning) {

                    val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                    // The field's duration is passed unchanged. This extra is read in seconds.
                    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, zcField.getDuration())

                    fragment.storeCameraDetails(intent, FormFragment.REQUEST_VIDEO_RECORD)
                    // If no app handles video capture, nothing happens.
                    if (intent.resolveActivity(mActivity!!.packageManager) != null) {

                        ZCBaseUtil.setUserObject("VIDEO_FIELD_RECORD_VALUE_OBJ", recValue)
                        fragment.storeCameraDetails(
                            intent,
                            FormFragment.REQUEST_VIDEO_RECORD
                        )
                        val activities = context.packageManager.queryIntentActivities(
                            intent,
                            0
                        )
                        val isIntentSafe = activities.size > 0
                        if (isIntentSafe) {

                            // The permission request code differs from Android 10 on
                            val checkCommand = if (FormUtilBase.isSDK29andAbove()) {
                                109
                            } else {
                                100
                            }

                            val isPermissionAvailable = AppPermissionsUtil.checkAppPermission(
                                mActivity,
                                fragment,
                                checkCommand,
                                44,
                                true
                            )

                            // A false result leaves the start to the permission flow.
                            if (isPermissionAvailable) {
                                fragment.startActivityForResult(
                                    intent,
                                    FormFragment.REQUEST_VIDEO_RECORD
                                )
                            }
                        } else {
                            ZCBaseUtil.showAlertDialog(
                                mActivity,
                                resources.getString(R.string.form_message_noactionstoperform),
                                ""
                            )
                        }

                    }

                }
            }
        }
    }


    // Video source chooser: position 0 picks a video from the gallery, any other position records one with the camera.
    private fun onVideoSourceClick(dialog: AlertDialog, parent: AdapterView<*>, itemView: View, position: Int, id: Long) {
        if (position == 0) {
            ZCBaseUtil.setUserObject("VIDEO_FIELD_RECORD_VALUE_OBJ", recValue)
            val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            galleryIntent.setType("video/*")
            fragment.storeGalleryIntentDetails(galleryIntent, FormFragment.REQUEST_VIDEO_GALLERY)
            val packageManager = context.packageManager
            val list = packageManager.queryIntentActivities(galleryIntent, 0)
            if (list.size > 0) {
                val requestCode = if (FormUtilBase.isSDK29andAbove()) 108 else 103
                if (AppPermissionsUtil.checkAppPermission(mActivity, fragment, requestCode, 50, true)) {
                    fragment.startActivityForResult(galleryIntent, FormFragment.REQUEST_VIDEO_GALLERY)
                }
            } else {
                ZCBaseUtil.showAlertDialog(mActivity, resources.getString(R.string.form_message_noactionstoperform), "")
            }
        } else if (recValue!!.getFilePath().length == 0) {
            if (!fragment.isVideoCompressionRunning()) {
                val cameraIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                if (cameraIntent.resolveActivity(mActivity!!.packageManager) != null) {
                    ZCBaseUtil.setUserObject("VIDEO_FIELD_RECORD_VALUE_OBJ", recValue)
                    val videoRecorderIntent = CameraUtil.getVideoRecorderIntent(this.context, VideoFieldProperties().apply {
                        recordDuration = zcField.getDuration()
                    })
                    fragment.storeCameraDetails(videoRecorderIntent, FormFragment.REQUEST_VIDEO_RECORD)
                    val requestCodeVideo = if (FormUtilBase.isSDK29andAbove()) 110 else 111
                    if (AppPermissionsUtil.checkAppPermission(mActivity, fragment, requestCodeVideo, 44, true)) {
                        fragment.startActivityForResult(videoRecorderIntent, FormFragment.REQUEST_VIDEO_RECORD)
                    }
                }
            }
        }

        // Closes the chooser for every position, even when nothing was started.
        dialog.dismiss()
    }

    /**
     * Both the preview and the file name open the same play/remove menu.
     */
    private fun onVideoPreviewClick(previewLayoutAfterSelect: RelativeLayout, fieldValueBeforeSelectLayout: RelativeLayout, videoFile: File, filePreviewView: View) {
        showVideoFieldOptions(previewLayoutAfterSelect, fieldValueBeforeSelectLayout, videoFile)
    }

    private fun onVideoFileNameClick(previewLayoutAfterSelect: RelativeLayout, fieldValueBeforeSelectLayout: RelativeLayout, videoFile: File, browseVideoView: View) {
        showVideoFieldOptions(previewLayoutAfterSelect, fieldValueBeforeSelectLayout, videoFile)
    }

    // Opens the audio recorder when no audio has been recorded for the field yet.
    private fun onRecordAudioClick(mandatoryAlertView: LinearLayout, duration: Int, filePreviewView: View) {
        // Once a file exists, taps here do nothing. The playback strip handles play and remove.
        if (recValue!!.getFilePath().length == 0) {
            this.requestFocus()
            if (mandatoryAlertView.getVisibility() == View.VISIBLE) {
                mandatoryAlertView.setVisibility(View.GONE)
                if (zcField.isSubformField()) {
                    recValue!!.setErrorOccured(false)
                    recValue!!.setErrorMessage("")
                }
            }
            // The recorder gets the duration in milliseconds, the field name as title and id, and
            // the tooltip settings.
            val recordIntent = Intent(context, AudioRecordActivity::class.java)
            recordIntent.putExtra("RECORD_DURATION", duration)
            recordIntent.putExtra("AUDIO_TITLE", zcField.getFieldName())
            recordIntent.putExtra("AUDIO_FIELD_ID", zcField.getFieldName())
            recordIntent.putExtra("Tooltip_Type", zcField.getDescriptiontype())
            recordIntent.putExtra("Tooltip_Message", zcField.getDescriptionMessage())
            if (zcField.isSubformField()) {
                // For subform fields, the base subform field must be set on the fragment. Its
                // auto-save setting is passed on.
                recordIntent.putExtra("IS_AUTO_SAVE_ENABLED", fragment.getBaseSubFormField()!!.isAutoSaveEnabled())
            }
            // The name is the current millisecond clock value followed by .mp4, so repeated
            // recordings do not reuse a name.
            val audioFileName: String = (System.currentTimeMillis()).toString() + ".mp4"
            // If no output file can be made, a toast appears and the recorder does not start.
            val file: File? = ZCFormUtil.getOutputAudioFile(mActivity!!, audioFileName)
            if (file != null) {
                // targetfilePath points at the new file before recording starts. The field and
                // this row are stored under keys built from the field name.
                targetfilePath = file.getPath()
                recordIntent.putExtra("AUDIO_TARGET_FILE", targetfilePath)
                recordIntent.putExtra("AUDIO_FILE_NAME", audioFileName)
                ZCBaseUtil.setUserObject("AUDIO_FIELD_OBJECT" + zcField.getFieldName(), zcField)
                ZCBaseUtil.setUserObject("AUDIO_FIELD_LAYOUT" + zcField.getFieldName(), this)
                fragment.startActivityForResult(recordIntent, FormFragment.REQUEST_AUDIO)
            } else {
                ZCToast.makeText(mActivity!!, resources.getString(R.string.form_error_failedtorecordaudio), Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Shows the play / remove options for a recorded audio file.
    private fun onAudioPlayBackClick(fieldValueBeforeSelect: RelativeLayout, playBackLayout: LinearLayout, playBackLayoutContainer: LinearLayout, view: View) {
        val builder = AlertDialog.Builder(mActivity!!)
        val inflater = mActivity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val alertdLayout = inflater.inflate(R.layout.alert_dialog_listview, null)
        builder.setView(alertdLayout)
        val alertListView = alertdLayout.findViewById<View>(R.id.alertDialogListview) as ListView
        val listAction = java.util.ArrayList<ValueAndIconPair>()
        listAction.add(ValueAndIconPair(resources.getString(R.string.form_label_playaudio), resources.getString(R.string.icon_Play)))
        listAction.add(ValueAndIconPair(resources.getString(R.string.form_label_removeaudio), resources.getString(R.string.icon_Remove)))
        alertListView.adapter = AlertDialogListviewAdapter(mActivity!!, listAction)

        builder.setNegativeButton(resources.getString(R.string.ui_label_cancel), null)
        builder.create()

        // Without a known path, no dialog is shown.
        if (targetfilePath != null) {
            val customAlertDialog = builder.show()
            if (ZOHOCreator.getCurrentApplication() != null) {
                customAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ZCBaseUtil.getThemeColor(context as Activity))
            }


            ZCBaseUtil.customizeTextInAlertDialog(customAlertDialog, context as Activity)
            ZCBaseUtil.customizeTextInAlertDialog(customAlertDialog, context as Activity)

            alertListView.setOnItemClickListener(AdapterView.OnItemClickListener { parent, itemView, position, id ->
                onAudioOptionClick(customAlertDialog, fieldValueBeforeSelect, playBackLayout, playBackLayoutContainer, parent, itemView, position, id)
            })

        }

    }

    // Removes the recorded audio file and resets the field.
    private fun removeRecordedAudio(fieldValueBeforeSelect: RelativeLayout, playBackLayout: LinearLayout, playBackLayoutContainer: LinearLayout, dialog: AlertDialog, view: View) {
        // The file is deleted using the stored path before the path is cleared. All file fields
        // are then reset and any upload thread is cleared before the UI returns to the record
        // state.
        ZCFormUtil.deleteFileFromPath(recValue!!.getFilePath())
        recValue!!.setFileSelected(false)
        recValue!!.setFilePath("")
        recValue!!.setOrgFilePath("")
        recValue!!.setValue("")
        recValue!!.setFileValueId("")
        recValue!!.setFileName("")
        fragment.getLoadedForm()!!.clearFileUploadThread(recValue!!.getFileUploaderThreadId())

        fieldValueBeforeSelect.setVisibility(View.VISIBLE)
        playBackLayout.setVisibility(View.GONE)
        playBackLayoutContainer.setVisibility(View.GONE)
        dialog.dismiss()
        fragment.checkAndCallOnUserInput(recValue!!.getField())
    }

    // Opens the file picker when no file has been chosen yet.
    private fun onPickFileClick(mandatoryAlertView: LinearLayout, filePreviewView: View) {
        // Once a file is stored, taps do nothing. Removal goes through the preview's remove
        // button.
        if (recValue!!.fileValue == null) {
            this.requestFocus()
            if (mandatoryAlertView.getVisibility() == View.VISIBLE) {
                mandatoryAlertView.setVisibility(View.GONE)
                if (zcField.isSubformField()) {
                    recValue!!.setErrorOccured(false)
                    recValue!!.setErrorMessage("")
                }
            }
            // The fragment keeps the record value under "UPLOADFILE" while the picker is open.
            fragment.setUserObject("UPLOADFILE", recValue)
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            // Any MIME type can be picked.
            intent.setType("*/*")
            if (zcField.isSubformField()) {
                ZCBaseUtil.setUserObject("FILE_UPLOAD_UI_OBJECT" + zcField.getFieldName(), this@ZCFieldlLayoutAndroid)
            }
            fragment.storeFileUploadPickerIntent(intent, FormFragment.REQUEST_FILE)
            // From API 29 the chooser starts without a storage permission check. Earlier versions
            // start it only after AppPermissionsUtil returns true.
            if (FormUtilBase.isSDK29andAbove()) {
                fragment.startActivityForResult(Intent.createChooser(intent, mActivity!!.resources.getString(R.string.form_mediafield_message_pickafile)), FormFragment.REQUEST_FILE)
            } else {
                if (AppPermissionsUtil.checkAppPermission(mActivity, fragment, 103, 51, true)) {
                    fragment.startActivityForResult(Intent.createChooser(intent, mActivity!!.resources.getString(R.string.form_mediafield_message_pickafile)), FormFragment.REQUEST_FILE)
                }
            }
        }
    }

    // Asks for confirmation and then removes the chosen file from the field.
    private fun onRemoveFileClick(fieldValueBeforeSelect: RelativeLayout, previewLayoutAfterSelect: RelativeLayout, filePreviewTextView: ZCCustomTextView, filePreviewView: View) {
        val alertDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(mActivity!!, "", mActivity!!.getString(R.string.do_you_want_to_remove_msg_with_dynamic_fieldName,
                zcField.getDisplayName()!!.toLowerCase()), mActivity!!.getString(R.string.ui_label_remove))
        val positiveButton = ZCBaseUtil.getAlertDialogButton(alertDialog, AlertDialog.BUTTON_POSITIVE)
        // The path is deleted before it is cleared. fileSelected is set to true and the value
        // emptied, then the input hook runs before the upload thread is cleared.
        positiveButton.setOnClickListener({
            (recValue!!.setFileUploadImageType(false))
            (fragment.setExitFormWithAlert(true))
            fieldValueBeforeSelect.setVisibility(View.VISIBLE)
            previewLayoutAfterSelect.setVisibility(View.GONE)
            filePreviewTextView.setText("")
            recValue!!.setFileName(null)
            recValue!!.setFileSelected(true)
            recValue!!.setFileValue(null)
            recValue!!.setValue("")
            recValue!!.setFileValueId("")
            ZCFormUtil.deleteFileFromPath(recValue!!.getFilePath())
            recValue!!.setFilePath("")
            recValue!!.setOrgFilePath("")
            fragment.checkAndCallOnUserInput(zcField)
            fragment.getLoadedForm()!!.clearFileUploadThread(recValue!!.getFileUploaderThreadId())
            alertDialog.dismiss()
        });
    }


    // Shows the "view / remove photo" options for a selected file upload preview
    private fun showPreviewOptionsDialog(
        previewLayoutAfterSelect: RelativeLayout,
        previewImageView: ImageView,
        fieldValueBeforeSelect: RelativeLayout,
        filePreviewTextView: ZCCustomTextView
    ) {
        val builder = AlertDialog.Builder(mActivity!!)
        val inflater = mActivity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.alert_dialog_listview, null)
        builder.setView(dialogView)
        val listView = dialogView.findViewById<View>(R.id.alertDialogListview) as ListView
        val list = ArrayList<ValueAndIconPair>()
        if (!isBitmapLoaderRunning) {
            list.add(
                ValueAndIconPair(
                    resources.getString(R.string.form_label_viewphoto),
                    resources.getString(R.string.icon_View)
                )
            )
        }
        list.add(
            ValueAndIconPair(
                resources.getString(R.string.form_label_removephoto),
                resources.getString(R.string.icon_Remove)
            )
        )
        listView.adapter = AlertDialogListviewAdapter(mActivity!!, list)
        builder.setNegativeButton(resources.getString(R.string.ui_label_cancel), null)
        builder.create()
        val dialog = builder.show()
        if (ZOHOCreator.currentApplication != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(ZCBaseUtil.getThemeColor(context as Activity))
        }
        ZCBaseUtil.customizeTextInAlertDialog(dialog, context as Activity)
        listView.setOnItemClickListener { parent, _, position, _ ->
            onPreviewOptionSelected(
                parent,
                position,
                previewLayoutAfterSelect,
                previewImageView,
                dialog,
                fieldValueBeforeSelect,
                filePreviewTextView
            )
        }
    }

    private fun onPreviewOptionSelected(
        parent: AdapterView<*>,
        position: Int,
        previewLayoutAfterSelect: RelativeLayout,
        previewImageView: ImageView,
        dialog: AlertDialog,
        fieldValueBeforeSelect: RelativeLayout,
        filePreviewTextView: ZCCustomTextView
    ) {
        if (parent.adapter != null && parent.adapter is AlertDialogListviewAdapter) {
            val item = (parent.adapter as AlertDialogListviewAdapter).getItem(position)!! as ValueAndIconPair
            val value = item.value
            if (value == context.resources.getString(R.string.form_label_viewphoto)) {
                val intent = Intent(context, ImageViewerForFileUploadActivity::class.java)
                intent.putExtra("ZCFIELD_DISPLAY_NAME", zcField.displayName)
                intent.putExtra("IS_CANCEL_REQUIRED", false)
                val bitmap = previewLayoutAfterSelect.tag as Bitmap
                ZCBaseUtil.setUserObject("FORMACTIVITY", mActivity)
                ZCBaseUtil.setUserObject("CAMERA_FIELD", recValue)
                ZCBaseUtil.setUserObject("BITMAPIMAGE", bitmap)
                ZCFormUtil.previewImageFromThumb(mActivity!!, previewImageView, recValue, bitmap)
            } else if (value == context.resources.getString(R.string.form_label_removephoto)) {
                fragment.setExitFormWithAlert(true)
                val message = mActivity!!.getString(
                    R.string.do_you_want_to_remove_msg_with_dynamic_fieldName,
                    zcField.displayName!!.toLowerCase()
                )
                val removeDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(
                    mActivity!!, "", message,
                    mActivity!!.getString(R.string.ui_label_remove)
                )
                ZCBaseUtil.getAlertDialogButton(removeDialog, DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                    removeSelectedFile(fieldValueBeforeSelect, previewLayoutAfterSelect, filePreviewTextView, removeDialog)
                }
            }
        }
        dialog.dismiss()
    }

    // Clears the selected file from the record value and restores the "select" layout
    private fun removeSelectedFile(
        fieldValueBeforeSelect: RelativeLayout,
        previewLayoutAfterSelect: RelativeLayout,
        filePreviewTextView: ZCCustomTextView,
        dialog: AlertDialog
    ) {
        recValue!!.fileUploadImageType = false
        fieldValueBeforeSelect.visibility = View.VISIBLE
        previewLayoutAfterSelect.visibility = View.GONE
        filePreviewTextView.text = ""
        recValue!!.fileName = null
        recValue!!.fileSelected = true
        recValue!!.fileValue = null
        recValue!!.value = ""
        recValue!!.fileValueId = ""
        ZCFormUtil.deleteFileFromPath(recValue!!.filePath)
        recValue!!.filePath = ""
        recValue!!.orgFilePath = ""
        fragment.checkAndCallOnUserInput(zcField)
        dialog.dismiss()
    }

    private fun onSignatureFieldClick(mandatoryAlertView: LinearLayout, fieldValueEditText: ZCCustomEditText) {
        // Once a signature exists, taps do nothing. isImageObtained must also be true for the
        // screen to open.
        if (recValue!!.fileValue == null) {
            requestFocus()
            if (mandatoryAlertView.visibility == View.VISIBLE) {
                mandatoryAlertView.visibility = View.GONE
                clearColorFiter(fieldValueEditText)
            }
            if (isImageObtained) {
                // The signature screen reads the record value from this key. Subform rows also
                // store themselves.
                ZCBaseUtil.setUserObject("SIGNATURERECVALUE", recValue)
                val intent = Intent(mActivity, SignatureFieldActivity::class.java)
                intent.putExtra("Tooltip_Type", zcField.descriptiontype)
                intent.putExtra("Tooltip_Message", zcField.descriptionMessage)
                // The screen opens without a transition animation.
                intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                if (zcField.isSubformField) {
                    ZCBaseUtil.setUserObject("SIGNATURE_FIELD_UI_OBJECT" + zcField.fieldName, this)
                }
                fragment.startActivityForResult(intent, FormFragment.REQUEST_SIGNATURE)
            }
        }
    }

    /**
     * Asks before removing the signature. The confirm button runs removeSignature.
     */
    private fun confirmSignatureRemoval(
        signatureImageView: ImageView,
        fieldValueBeforeSelect: LinearLayout,
        signatureContainerLayout: LinearLayout
    ) {
        val message = mActivity!!.getString(
            R.string.do_you_want_to_remove_msg_with_dynamic_fieldName,
            zcField.displayName!!.toLowerCase()
        )
        val dialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(
            mActivity!!, "", message,
            mActivity!!.getString(R.string.ui_label_remove)
        )
        ZCBaseUtil.getAlertDialogButton(dialog, DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            removeSignature(signatureImageView, fieldValueBeforeSelect, signatureContainerLayout, dialog)
        }
    }

    // Clears the signature from the record value, stops its upload and restores the "select" layout
    private fun removeSignature(
        signatureImageView: ImageView,
        fieldValueBeforeSelect: LinearLayout,
        signatureContainerLayout: LinearLayout,
        dialog: AlertDialog
    ) {
        // Marks the form as edited, clears the image and every file field (deleting the file
        // first), clears any upload thread, brings back the empty state and calls the input hook.
        fragment.setExitFormWithAlert(true)
        recValue!!.fileSelected = true
        signatureImageView.setImageBitmap(null)
        recValue!!.fileValue = null
        recValue!!.value = ""
        recValue!!.fileName = null
        recValue!!.fileValueId = ""
        ZCFormUtil.deleteFileFromPath(recValue!!.filePath)
        recValue!!.filePath = ""
        recValue!!.orgFilePath = ""
        fragment.loadedForm!!.clearFileUploadThread(recValue!!.fileUploaderThreadId)
        fieldValueBeforeSelect.visibility = View.VISIBLE
        signatureContainerLayout.visibility = View.GONE
        dialog.dismiss()
        fragment.checkAndCallOnUserInput(recValue!!.field)
    }

    /**
     * Opens subform entry. The field and the loaded form are stored first, under keys that include
     * the form's link name when a form is loaded. Auto-save fields always open FormActivity.
     */
    private fun onSubformFieldClick(mandatoryAlertView: LinearLayout, fieldValueEditText: ZCCustomEditText) {
        fragment.setExitFormWithAlert(true)
        requestFocus()
        if (mandatoryAlertView.visibility == View.VISIBLE) {
            mandatoryAlertView.visibility = View.GONE
            clearColorFiter(fieldValueEditText)
        }
        val subFormEntriesSize = zcField.subFormEntriesSize
        if (fragment.loadedForm != null) {
            ZCBaseUtil.setUserObject("BASESUBFORMFIELD" + fragment.loadedForm!!.componentLinkName, zcField)
        } else {
            ZCBaseUtil.setUserObject("BASESUBFORMFIELD", zcField)
        }
        ZCBaseUtil.setUserObject("LOADEDFORM", fragment.loadedForm)
        if (zcField.isAutoSaveEnabled) {
            fragment.writeLog("Subform Click", "Subform with deluge")
            val intent = Intent(context, FormActivity::class.java)
            intent.putExtra("isSubFormEntry", true)
            fragment.startActivityForResult(intent, FormFragment.REQUEST_SUBFORM_ENTRY)
        } else if (zcField.maximumRows != 0 && subFormEntriesSize >= zcField.maximumRows) {
            ZCBaseUtil.showAlertDialog(context, resources.getString(R.string.form_subform_maximumentries), "")
        } else if (subFormEntriesSize > 0) {
            fragment.writeLog("Subform Click", "Subform without deluge, subFormEntriesCount: $subFormEntriesSize")
            val intent = Intent(context, SUBFormRecordListingActivity::class.java)
            fragment.startActivityForResult(intent, FormFragment.REQUEST_SUBFORM_ENTRY)
        } else {
            fragment.writeLog("Subform Click", "Subform without deluge")
            val intent = Intent(context, FormActivity::class.java)
            intent.putExtra("isSubFormEntry", true)
            intent.putExtra("isFirstEntry", true)
            fragment.startActivityForResult(intent, FormFragment.REQUEST_SUBFORM_ENTRY)
        }
    }



    /**
     * Wires the AR row's empty state and input to open the AR model sheet, and shows inline help
     * for description type 2. The sheet reports back through buildARBottomSheetClickListener.
     */
    fun buildARBottomSheet() {
        var fieldValueEditText: ZCCustomEditText = v!!.findViewById(R.id.fieldValueEditText)
        var fieldValueBeforeSelect: View = v!!.findViewById(R.id.fieldValueBeforeSelect)
        var mandatoryAlertView: LinearLayout = v!!.findViewById(R.id.mandatoryAlertView)
        var toolTipViewLayout: LinearLayout = v!!.findViewById(R.id.toolTipViewLayout)

        val clickListener = OnClickListener {
            requestFocus()

            if(mActivity!!.currentFocus != null){
                val inputManager = mActivity!!.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(mActivity!!.currentFocus!!.windowToken, 0)
            }

            if (mandatoryAlertView.visibility == View.VISIBLE) {
                mandatoryAlertView.visibility = View.GONE
                // AR fields are never dropdowns, so the tint is always cleared here.
                if (zcField.type != ZCFieldType.DROPDOWN) {
                    clearColorFiter(fieldValueEditText)
                }
            }

            if (zcField.isSubformField) {
                ZCBaseUtil.setUserObject("CHOICE_FIELD_UI_OBJECT${zcField.fieldName}", this)
            }
            // A tap while this row's sheet is visible does nothing.
            if (bottomSheetDialogFragment?.isVisible == true) {
                return@OnClickListener
            }
            bottomSheetDialogFragment = ARModelBottomSheetFragment(fragment, recValue!!, buildARBottomSheetClickListener(this)!!)
            bottomSheetDialogFragment!!.show(mActivity!!.supportFragmentManager, bottomSheetTag)
        }
        fieldValueBeforeSelect.setOnClickListener(clickListener)
        fieldValueEditText.setOnClickListener(clickListener)

        if(zcField.descriptiontype == 2){
            toolTipViewLayout.visibility = View.VISIBLE
            val toolTip = toolTipViewLayout.findViewById<ZCCustomTextView>(R.id.ToolTipTextView)

            if(formLayoutType == 3 || formLayoutType == 2){
                // 5dp rounded to pixels. For example, density 2.0 gives 10.5, truncated to 10.
                toolTip.setPaddingRelative((5 * scale + 0.5).toInt(), 0, (5 * scale + 0.5).toInt(), (5 * scale + 0.5).toInt())
            }

            toolTip.text = zcField.getDescriptionMessage()
            toolTip.setTextColor(resources.getColor(R.color.form_tooltip_message_color))

            // In side layouts, tapping the help text opens the sheet too.
            if(formLayoutType == 2 || formLayoutType == 3){
                toolTipViewLayout.setOnClickListener(clickListener)
            }
        }
    }

    /**
     * Shows the chosen AR model: its name, a thumbnail loaded with Glide, and an annotations
     * marker. A tap on it checks AR support before opening the viewer. A null model returns the
     * row to the empty state.
     */
    fun setValueToARField(recordValue: ZCRecordValue) {
        val arModel = recordValue.selectedARModel
        if(arModel == null){
            v!!.findViewById<ZCCustomTextView>(R.id.modelNameTextView).text = ""
            v!!.findViewById<ImageView>(R.id.ar_model_thumbnail_imageview).setImageResource(0)
            val fieldValueBeforeSelect = v!!.findViewById<View>(R.id.fieldValueBeforeSelect)
            val fieldValueAfterSelect = v!!.findViewById<View>(R.id.fieldValueAfterSelect)
            fieldValueBeforeSelect.visibility = View.VISIBLE
            fieldValueAfterSelect.visibility = View.GONE
            return
        }
        val rootView = v ?: return
        val fieldValueBeforeSelect = rootView.findViewById<View>(R.id.fieldValueBeforeSelect)
        val fieldValueAfterSelect = rootView.findViewById<View>(R.id.fieldValueAfterSelect)
        fieldValueBeforeSelect.visibility = View.GONE
        fieldValueAfterSelect.visibility = View.VISIBLE
        val modelNameTextView = rootView.findViewById<ZCCustomTextView>(R.id.modelNameTextView)
        modelNameTextView.text = arModel.name
        val modelThumbnailImageView: ImageView = rootView.findViewById(R.id.ar_model_thumbnail_imageview)
        // Builds the download URL for the model's thumbnail key. If no Glide URL results, no image
        // is loaded.
        var previewImageURLPair: URLPair = ZOHOCreatorFormUtil.arAssetFileDownloadURL(zcField, arModel.thumbnailFileKey)
        var imageUrlGlide = ZCBaseUtilKt.getGlideUrl(previewImageURLPair)
        if (imageUrlGlide != null) {
            var glide = ZCBaseUtilKt.getGlideRequestManager(fragment.context!!)
            var requestBuilder = glide.load(imageUrlGlide).error(R.drawable.ic_imageplaceholder)
            requestBuilder.into(modelThumbnailImageView)
        }

        val field = zcField
        val arAnnotationNotifier = rootView.findViewById<View>(R.id.arAnnotationNotifier)
        if(arModel.hasAnnotations()){
            arAnnotationNotifier.visibility = View.VISIBLE
        } else {
            arAnnotationNotifier.visibility = View.GONE
        }
        // The device's AR support is checked on every tap, and the viewer opens only when
        // supported.
        fieldValueAfterSelect.setOnClickListener {
            ARUtil.isDeviceSupportAR(mActivity!!, setValueToARFieldCallback(recordValue, fieldValueAfterSelect, arModel))
        }
        // Once the field is built, selecting a model runs field rules and the user-input hook,
        // just as a choice change does.
        if (fieldLinearlayout != null) {
            arFieldRulesAndOnUserInput(field)
        }
    }

    /**
     * The guarded rule run and input hook, shared by AR selections and inline radio taps. The hook
     * is called even when no rules run.
     */
    fun arFieldRulesAndOnUserInput(field: ZCField) {
        if (field.isFieldActionsExists && field.isConditionField && !fragment.isRulesRunning) {
            fragment.isRulesRunning = true
            field.executeFieldActions()
            fragment.reBuildUI()
            fragment.isRulesRunning = false
        }
        fragment.checkAndCallOnUserInput(field)
    }

    /**
     * Shows a single-choice field either as an inline radio list (radio, not a lookup, at most 10
     * choices) or as an input that opens SingleSelectBottomSheetFragment. It can run again on a
     * built row: an existing list adapter is refreshed, and a visible single-select sheet is told
     * to reload.
     */
    fun buildSingleChoiceList(fieldType: ZCFieldType) {

        var fieldValueEditText: ZCCustomEditText = v!!.findViewById(R.id.fieldValueEditText)
        var allowOtherChoiceEditText: ZCCustomEditText = v!!.findViewById(R.id.allowOtherChoiceEdittext)
        var listView: ExpandableHeightListViewConditions = v!!.findViewById(R.id.inlineChoiceListView)
        var displayNameTextView: ZCCustomTextView = v!!.findViewById(R.id.fieldDisplayName)
        var noResultTextView: ZCCustomTextView = v!!.findViewById(R.id.no_choice_available_text)
        var mandatoryAlertView: LinearLayout = v!!.findViewById(R.id.mandatoryAlertView)
        val fieldLayout: View = v!!.findViewById(R.id.fieldLayout)
        val inlineChoiceToolTipViewLayout: LinearLayout = v!!.findViewById(R.id.inlineChoiceToolTipViewLayout)
        val toolTipViewLayout: LinearLayout = v!!.findViewById(R.id.toolTipViewLayout)

        var choiceValue = recValue!!.choiceValue
        var choiceList = recValue!!.choices
        if (fieldType == ZCFieldType.RADIO && !zcField.isLookup && choiceList.size <= inlineChoiceMaxCount) {
            // With no choices, a "no choices" text replaces both the list and the input.
            if(choiceList.size == 0) {
                noResultTextView.visibility = View.VISIBLE
                listView.visibility = View.GONE
                fieldValueEditText.visibility = View.GONE
            } else{
                // The first build creates the adapter and click listener. Later calls only refresh
                // the adapter at the bottom of this branch.
                if(listView.adapter == null){
                    noResultTextView.visibility = View.GONE
                    listView.visibility = View.VISIBLE
                    fieldValueEditText.visibility = View.GONE

                    var adapter = SingleSelectAdapter.getInstance(mActivity, recValue!!.choices, recValue!!.choiceValue, false, fieldType, true, formLayoutType)
                    listView.setExpanded(true);
                    listView.setAdapter(adapter)

                    // When "other" is the chosen choice, its input appears with the typed text.
                    if (choiceValue != null) {
                        if (choiceValue.key == ZCRecordValue.allowOtherChoiceKey) {
                            allowOtherChoiceEditText.setText(recValue!!.otherChoiceValue)
                            allowOtherChoiceEditText.visibility = View.VISIBLE
                        } else {
                            allowOtherChoiceEditText.visibility = View.GONE
                        }
                    }

                    listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                        if (zcField.isSubformField) {
                            ZCBaseUtil.setUserObject("CHOICE_FIELD_UI_OBJECT${zcField.fieldName}", this)
                        }
                        var choiceList = recValue!!.choices
                        // The "other" row stays selected and shows its input. Tapping it again
                        // keeps the text typed so far, and the first tap clears it. choiceValue is
                        // set to null and the choices list carries the selection.
                        if (choiceList[position].getKey() == ZCRecordValue.allowOtherChoiceKey) {
                            fragment.focusHandler(parent, fieldValueEditText, true, false)
                            (parent as ExpandableHeightListViewConditions).setExpanded(true)
                            allowOtherChoiceEditText.visibility = View.VISIBLE
                            if (choiceList[position].isChoiceSelected) {
                                recValue!!.otherChoiceValue = allowOtherChoiceEditText.getText().toString()
                            } else {
                                choiceList[position].isChoiceSelected = true
                                recValue!!.otherChoiceValue = null;
                            }
                            recValue!!.initChoicesToRecValue(choiceList)
                            recValue!!.choiceValue = null
                            refreshAdapter(choiceList, choiceList[position])
                            if (allowOtherChoiceEditText.visibility == View.VISIBLE) {
                                allowOtherChoiceEditText.setText(recValue!!.otherChoiceValue)
                            }
                            view.requestFocus()
                        } else {

                            // Scans once for the currently chosen row and the "other" row. Either
                            // stays -1 when absent.
                            var preSelectedPos = -1;
                            var allowOtherSelectionPosition = -1;
                            var choiceList = recValue!!.choices

                            for (i in 0..choiceList.size - 1) {
                                if (choiceList[i].key == recValue!!.choiceValue?.key) {
                                    preSelectedPos = i
                                }

                                if (choiceList[i].key == ZCRecordValue.allowOtherChoiceKey) {
                                    allowOtherSelectionPosition = i
                                }
                            }
                            // Picking a new row moves the selected flag to it, clears the "other"
                            // text and hides that input.
                            if (preSelectedPos != position) {
                                recValue!!.choiceValue = choiceList[position]
                                recValue!!.otherChoiceValue = null
                                if (preSelectedPos != -1) {
                                    choiceList[preSelectedPos].isChoiceSelected = false
                                }
                                choiceList[position].isChoiceSelected = true
                                if (allowOtherSelectionPosition != -1) {
                                    choiceList[allowOtherSelectionPosition].isChoiceSelected = false;
                                    allowOtherChoiceEditText.setText(null)
                                    allowOtherChoiceEditText.visibility = View.GONE
                                }
                                refreshAdapter(choiceList, choiceList[position])
                            }
                            else if (preSelectedPos == position && allowOtherSelectionPosition == -1) {
                                choiceList[preSelectedPos].isChoiceSelected = false
                                refreshAdapter(choiceList, choiceList[position])
                                recValue!!.choiceValue = null
                                recValue!!.otherChoiceValue = null;
                                allowOtherChoiceEditText.visibility = View.GONE
                            }
                            // Rules and the hook run on every tap. The previous value is recorded
                            // only after taps stop for 500 ms.
                            arFieldRulesAndOnUserInput(zcField)
                            if (deBounceSubject == null) {
                                initDeBounceSubject();
                            }
                            deBounceSubject!!.onNext(0)
                        }
                    }
                } else {
                    noResultTextView.visibility = View.GONE
                    listView.visibility = View.VISIBLE
                    fieldValueEditText.visibility = View.GONE
                    var adapter = listView.getAdapter() as SingleSelectAdapter
                    adapter.setZCChoicesAndSelChoice(choiceList, choiceValue)
                    adapter.notifyDataSetChanged()
                }
            }

            // Inline lists show their help in their own layout and hide the standard one.
            if(zcField.descriptiontype == 2){
                toolTipViewLayout.visibility = View.GONE
                inlineChoiceToolTipViewLayout.visibility = View.VISIBLE

                val inlineChoiceToolTipToolTip = inlineChoiceToolTipViewLayout.findViewById<ZCCustomTextView>(R.id.ToolTipTextView)

                if(formLayoutType == 3 || formLayoutType == 2){
                    inlineChoiceToolTipToolTip.setPaddingRelative((5 * scale + 0.5).toInt(), 0, (5 * scale + 0.5).toInt(), (5 * scale + 0.5).toInt())
                }

                inlineChoiceToolTipToolTip.text = zcField.getDescriptionMessage()
                inlineChoiceToolTipToolTip.setTextColor(resources.getColor(R.color.form_tooltip_message_color))
            }
        }
        else {
            noResultTextView.visibility = View.GONE
            listView.visibility = View.GONE
            fieldValueEditText.visibility = View.VISIBLE
            // A visible single-select sheet is refreshed so it shows the changed choices. Subform
            // rows store themselves first.
            if (bottomSheetDialogFragment?.isVisible == true
                && bottomSheetDialogFragment is SingleSelectBottomSheetFragment) {
                if (zcField.isSubformField) {
                    ZCBaseUtil.setUserObject("CHOICE_FIELD_UI_OBJECT${zcField.fieldName}", this)
                }
                var bottomSheetSingleSelectionFragment: SingleSelectBottomSheetFragment = bottomSheetDialogFragment as SingleSelectBottomSheetFragment
                bottomSheetSingleSelectionFragment.refreshChoices()
            }
            // When buildChoiceField follows this call, it replaces these listeners with
            // onSingleChoiceFieldClick.
            val clickListener = OnClickListener {
                requestFocus()
                if(mActivity!!.currentFocus != null){
                    val inputManager = mActivity!!.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(mActivity!!.currentFocus!!.windowToken, 0)
                }

                if (mandatoryAlertView.visibility == View.VISIBLE) {
                    mandatoryAlertView.visibility = View.GONE
                    if (zcField.type != ZCFieldType.DROPDOWN) {
                        clearColorFiter(fieldValueEditText)
                    }
                }

                if (zcField.isSubformField) {
                    ZCBaseUtil.setUserObject("CHOICE_FIELD_UI_OBJECT${zcField.fieldName}", this)
                }
                if (bottomSheetDialogFragment?.isVisible == true) {
                    return@OnClickListener
                }

                if (fieldType == ZCFieldType.DROPDOWN) {
                    bottomSheetDialogFragment = SingleSelectBottomSheetFragment(fragment, this)
                    bottomSheetDialogFragment!!.show(mActivity!!.supportFragmentManager, bottomSheetTag)
                } else {
                    bottomSheetDialogFragment = SingleSelectBottomSheetFragment(fragment, this)
                    bottomSheetDialogFragment!!.show(mActivity!!.supportFragmentManager, bottomSheetTag)
                }
            }
            fieldLayout.setOnClickListener(clickListener)
            fieldValueEditText.setOnClickListener(clickListener)

            if(zcField.descriptiontype == 2){
                inlineChoiceToolTipViewLayout.visibility = View.GONE
                toolTipViewLayout.visibility = View.VISIBLE

                val toolTip = toolTipViewLayout.findViewById<ZCCustomTextView>(R.id.ToolTipTextView)

                if(formLayoutType == 3 || formLayoutType == 2){
                    toolTip.setPaddingRelative((5 * scale + 0.5).toInt(), 0, (5 * scale + 0.5).toInt(), (5 * scale + 0.5).toInt())
                }

                toolTip.text = zcField.getDescriptionMessage()
                toolTip.setTextColor(resources.getColor(R.color.form_tooltip_message_color))

                if(formLayoutType == 2 || formLayoutType == 3){
                    toolTipViewLayout.setOnClickListener(clickListener)
                }
            }
        }
    }

    /**
     * The multi-choice counterpart of buildSingleChoiceList. Checkboxes that are not lookups and
     * have at most 10 choices show inline, with each tap going to onInlineChoiceItemClick. Every
     * other case shows an input that opens the multi-select sheet and refreshes it when it is
     * visible.
     */
    fun buildMultiChoiceList(fieldType:ZCFieldType){
        val noChoiceTextView: ZCCustomTextView
        val fieldLayout: View
        val multiChoiceFieldListView: ExpandableHeightListViewConditions
        val multiChoiceFieldValueEditText: ZCCustomEditText
        val mandatoryAlertView: LinearLayout
        val fieldDisplayNameTextView: ZCCustomTextView
        val inlineChoiceToolTipViewLayout: LinearLayout
        val toolTipViewLayout: LinearLayout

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

        if (fieldType == ZCFieldType.CHECKBOXES && (!zcField.isLookup && multichoices.size <= inlineChoiceMaxCount)) {
            if (multichoices.size == 0) {
                noChoiceTextView.visibility = View.VISIBLE
                multiChoiceFieldListView.visibility = View.GONE
                multiChoiceFieldValueEditText.visibility = View.GONE
            } else {
                // An existing adapter is refreshed with the current choices and selection.
                // Otherwise the list, its expanded height and its listener are set up once.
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
                        onInlineChoiceItemClick(this, multiChoiceFieldListView, fieldDisplayNameTextView, parent, clickedView, position, id)
                    }
                }
            }
            if (zcField.descriptiontype == 2) {
                inlineChoiceToolTipViewLayout.visibility = View.VISIBLE
                toolTipViewLayout.visibility = View.GONE
                val toolTipMessageTextView = inlineChoiceToolTipViewLayout.findViewById<ZCCustomTextView>(R.id.ToolTipTextView)
                if (formLayoutType == 3 || formLayoutType == 2) {
                    toolTipMessageTextView.setPaddingRelative((5 * scale + 0.5).toInt(), 0, (5 * scale + 0.5).toInt(), (5 * scale + 0.5).toInt())
                }
                toolTipMessageTextView.text = zcField.descriptionMessage
                toolTipMessageTextView.setTextColor(resources.getColor(R.color.form_tooltip_message_color))
            }
        } else {
            noChoiceTextView.visibility = View.GONE
            multiChoiceFieldListView.visibility = View.GONE
            multiChoiceFieldValueEditText.visibility = View.VISIBLE
            // A visible multi-select sheet is reloaded so it matches the value the row now shows.
            val multiCurrentBottomSheetFragment = bottomSheetDialogFragment
            if (multiCurrentBottomSheetFragment != null) {
                if (multiCurrentBottomSheetFragment.isVisible && (bottomSheetDialogFragment is MultiSelectBottomSheetFragment)) {
                    if (zcField.isSubformField) {
                        ZCBaseUtil.setUserObject("CHOICE_FIELD_UI_OBJECT" + zcField.fieldName, this)
                    }
                    (bottomSheetDialogFragment as MultiSelectBottomSheetFragment).refreshChoices()
                }
            }
            // The input, the row and, in side layouts, the help text all open the sheet.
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
                    toolTipViewLayout.setOnClickListener(onClickListener)
                }
            }
        }
    }

    // Handles a click on an item of the inline single choice list
    private fun onInlineSingleChoiceItemClick(inlineChoiceListView: ExpandableHeightListViewConditions, allowOtherChoiceEdittext:ZCCustomEditText,fieldValueEditText:ZCCustomEditText,fieldDisplayNameTextView:ZCCustomTextView,parent: AdapterView<*>, clickedView: View, position: Int, id: Long) {
        var showTooltipMessage = true
        fragment.setExitFormWithAlert(true)
        requestFocus()
        if (mActivity!!.currentFocus != null) {
            val imm = mActivity!!.application.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(mActivity!!.currentFocus!!.windowToken, 0)
        }
        val singleSelectAdapter = (inlineChoiceListView.adapter as SingleSelectAdapter)
        singleSelectAdapter.toggleChecked(position)
        val choice = singleSelectAdapter.checkedItem
        if (choice != null) {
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
                recValue!!.otherChoiceValue = null
                fieldValueEditText.setText(choice.displayValue)
            }
        } else {
            allowOtherChoiceEdittext.visibility = View.GONE
            fieldValueEditText.setText("")
            recValue!!.choiceValue = null
            recValue!!.otherChoiceValue = null
        }
        if (!fragment.isRulesRunning) {
            if (ZCFieldType.isSingleChoiceField(zcField.type))
                zcField.previousRecordValue!!.choiceValue = zcField.recordValue!!.choiceValue
        }
        if (zcField.isFieldActionsExists && zcField.isConditionField && !fragment.isRulesRunning) {
            fragment.isRulesRunning = true
            zcField.executeFieldActions()
            fragment.reBuildUI()
            fragment.isRulesRunning = false
        }

        if (zcField.descriptiontype == 1 && showTooltipMessage) {
            if (toolTipPopUpWindow == null || !toolTipPopUpWindow!!.isShowing) {
                constructToolTipPopupWindow(fieldDisplayNameTextView, true)

                Handler().postDelayed({ toolTipPopUpWindow?.dismiss() }, 3000)
            }
        }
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
            // Dropdown inputs are never tinted, so only other types clear the filter.
            if (zcField.type != ZCFieldType.DROPDOWN)
                clearColorFiter(fieldValueEditText)
        }
        ZCBaseUtil.setUserObject("choiceValue", recValue)
        if (zcField.isSubformField) {
            ZCBaseUtil.setUserObject("CHOICE_FIELD_UI_OBJECT" + zcField.fieldName, this)
        }
        ZCBaseUtil.setUserObject("FORM_FRAGMENT_OBJ", fragment)
        if (fieldType == ZCFieldType.EXTERNAL_FIELD) {
            if (zcField.externalFieldType == "ZOHOCRM") {
                // A users module opens the users lookup, with the layout type and tooltip settings
                // as extras.
                if (zcField.moduleType.equals("users", ignoreCase = true)) {
                    val i = Intent(context, SingleSelectChoiceActivity::class.java)
                    i.putExtra("ISCRM", true)
                    i.putExtra("ISUSERS", true)
                    ZCBaseUtil.setUserObject("LOOKUP_FIELD", zcField)
                    i.putExtra("formLayout", ZCTheme.layoutType)
                    i.putExtra("TOOLTIP_TYPE", zcField.descriptiontype)
                    i.putExtra("TOOLTIP_MESSAGE", zcField.descriptionMessage)
                    fragment.startActivityForResult(i, FormFragment.REQUEST_USERS_LOOKUP)
                } else {
                    // With a value already chosen, DialogActivity opens with no transition.
                    // Otherwise the CRM lookup list opens.
                    if (recValue!!.choiceValue != null) {
                        val i = Intent(context, DialogActivity::class.java)
                        fragment.startActivityForResult(i, FormFragment.REQUEST_CRM_LOOKUP_VALUE)
                        mActivity!!.overridePendingTransition(0, 0)
                    } else {
                        val i = Intent(context, SingleSelectChoiceActivity::class.java)
                        i.putExtra("ISCRM", true)
                        i.putExtra("formLayout", ZCTheme.layoutType)
                        ZCBaseUtil.setUserObject("LOOKUP_FIELD", zcField)
                        i.putExtra("TOOLTIP_TYPE", zcField.descriptiontype)
                        i.putExtra("TOOLTIP_MESSAGE", zcField.descriptionMessage)
                        fragment.startActivityForResult(i, FormFragment.REQUEST_CRM_LOOKUP)
                    }
                }
            }
        } else {
            ZCBaseUtil.setUserObject("choiceValue", recValue)
            ZCBaseUtil.setUserObject("LOOKUP_FIELD", zcField)
            if (bottomSheetDialogFragment != null && ((bottomSheetDialogFragment as Fragment).isVisible)) return
            bottomSheetDialogFragment = SingleSelectBottomSheetFragment(fragment, recValue, formLayoutType)
            (bottomSheetDialogFragment as SingleSelectBottomSheetFragment).show(mActivity!!.supportFragmentManager, bottomSheetTag)
        }
    }

    /**
     * Handles a tap in the inline checkbox list. The parameter inlineChoiceAdapter is the row
     * itself. It toggles the tapped item, stores the adapter's selected items as choiceValues,
     * runs the guarded rules and reports the input. For description type 1 it may show the tooltip
     * for three seconds.
     */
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
        if (inlineChoiceAdapter.mActivity!!.currentFocus != null) {
            val imm: InputMethodManager = inlineChoiceAdapter.mActivity!!.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(inlineChoiceAdapter.mActivity!!.currentFocus!!.getWindowToken(), 0)
        }
        inlineChoiceAdapter.fragment.exitFormWithAlert = true
        val choiceAdapter = listView.adapter as MultiChoiceAdapter
        // The adapter owns the checked state, and the record value copies the adapter's selection
        // after every toggle.
        choiceAdapter.toggleChecked(position)
        choiceAdapter.notifyDataSetChanged()
        val selectedChoices = choiceAdapter.selectedItems
        inlineChoiceAdapter.recValue!!.choiceValues = selectedChoices
        if (!inlineChoiceAdapter.fragment.isRulesRunning &&
            ZCFieldType.isSingleChoiceField(inlineChoiceAdapter.zcField.type)) {
            inlineChoiceAdapter.zcField.previousRecordValue!!.choiceValue = inlineChoiceAdapter.zcField.recordValue!!.choiceValue
        }
        if (inlineChoiceAdapter.zcField.isFieldActionsExists &&
            inlineChoiceAdapter.zcField.isConditionField && !inlineChoiceAdapter.fragment.isRulesRunning) {
            inlineChoiceAdapter.fragment.isRulesRunning = true
            inlineChoiceAdapter.zcField.executeFieldActions()
            inlineChoiceAdapter.fragment.reBuildUI()
            inlineChoiceAdapter.fragment.isRulesRunning = false
        }
        //When choice field and Tool tip are there
        if (inlineChoiceAdapter.zcField.descriptiontype == 1) {
            if (toolTipPopUpWindow != null && toolTipPopUpWindow!!.isShowing()) {
                inlineChoiceAdapter.fragment.checkAndCallOnUserInput(inlineChoiceAdapter.zcField)
                return
            }
            inlineChoiceAdapter.constructToolTipPopupWindow(listRowFirstDataTextView, true)
            val handler = Handler()
            handler.postDelayed(Runnable { dismissToolTipPopUp() }, 3000)
        }
        inlineChoiceAdapter.fragment.checkAndCallOnUserInput(inlineChoiceAdapter.zcField)
    }

    private fun dismissToolTipPopUp() {
        toolTipPopUpWindow?.dismiss()
    }

    /**
     * Opens the multi-select sheet for lookups, multiselect and users-multiselect fields, or for
     * any field with more than 10 choices. Despite its name, selectedChoices holds all the
     * choices. Inline checkbox rows never reach the open branch.
     */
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
        if (fieldlLayoutAndroid.zcField.isLookup ||
            fieldlLayoutAndroid.zcField.type === ZCFieldType.MULTISELECT ||
            fieldlLayoutAndroid.zcField.type === ZCFieldType.USERS_MULTISELECT ||
            selectedChoices.size > fieldlLayoutAndroid.inlineChoiceMaxCount) {
            ZCBaseUtil.setUserObject("LOOKUP_FIELD", fieldlLayoutAndroid.zcField)
            ZCBaseUtil.setUserObject("FORM_FRAGMENT_OBJ", fieldlLayoutAndroid.fragment)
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

    /**
     * Adds HTML for a coloured asterisk. For example, Name becomes Name<font color=#ea3030>
     * *</font>, which setDisplayName parses.
     */
    private fun addMandatorySymbolToDisplayName(displayName: String?): String {
        return displayName + "<font color=#ea3030> *</font>"
    }

    /**
     * Layout 2 aligns the label to the start and layout 3 to the end.
     */
    @SuppressLint("NewApi")
    private fun setGravityForDisplayName(displayNameTextView: ZCCustomTextView) {
        if (formLayoutType == 2) {
            displayNameTextView.setGravity(Gravity.START)
            displayNameTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START)
        } else {
            displayNameTextView.setGravity(Gravity.END)
            displayNameTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END)
        }
    }

    private fun measureAndSetFieldValueLayoutMinHeight(fieldValueTextView: ZCCustomTextView) {
        // The label may be at most 40% of the display width after the card margin. For example,
        // 1080px at density 3: 18 × 3 + 0.5 truncates to 54, and (1080 − 54) × 0.4 = 410.4
        // truncates to 410.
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
        val fieldLayout = v!!.findViewById<View>(R.id.fieldLayout) as View
        // Only labels taller than 48dp raise the row's minimum height. For example, at density 3
        // that is 144px, and a 200px label gives a 200px minimum.
        if (measuredHeight > default48dpforTvHeight) {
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
            // SHOW_IMPLICIT asks for the keyboard as if the user had tapped the input.
            imm.showSoftInput(fieldValueEditText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Attaches three behaviours to a text input. A focus listener shows the tooltip, validates and
     * saves when focus is lost, and scrolls and prepares input when focus is gained. The IME done
     * action drops focus to the row. A long-click listener sets isLongPress.
     */
    private fun setFieldProperties(
        fieldValueEditText: ZCCustomEditText,
        mandatoryAlertView: LinearLayout
    ) {
        fieldValueEditText.setOnFocusChangeListener(View.OnFocusChangeListener { v, hasFocus ->
            //When only tooltip message is there
            if (zcField.descriptiontype == 1) {
                // Gaining focus shows this input's tooltip, replacing any other. Losing focus
                // closes it.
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
            // Unless back was just pressed, a move to anything that is not a ZCCustomEditText
            // hides the fragment's extra view and the keyboard.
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
            // The back flag is used up by the next focus change, whatever it was.
            fragment.isBackButtonPressed = false
            // Runs when focus leaves outside a rebuild: it validates phone numbers, reformats
            // currency, flags an address for coordinates, marks the value changed and calls the
            // input hook.
            if (!hasFocus && !fragment.isRebuildingUI) {
                if (zcField.type === ZCFieldType.PHONE_NUMBER) {
                    val dialCodeEditText =
                        this.v!!.findViewById<View>(R.id.fieldValueEditTextDialCode) as ZCCustomEditText
                    // An empty number counts as valid, and only a non-empty number is checked,
                    // together with its dial code.
                    var isValidFormat = true
                    val mobile_number =
                        dialCodeEditText.getText()
                            .toString() + fieldValueEditText.getText().toString()
                    if (fieldValueEditText.getText().length > 0) {
                        isValidFormat = ZCFormUtil.validatePhoneNumber(mobile_number)
                    }
                    if (!isValidFormat) {
                        mandatoryAlertView.setVisibility(View.VISIBLE)
                        val mandatoryAlertTextView =
                            this.v!!.findViewById<View>(R.id.mandatoryAlertTextView) as ZCCustomTextView
                        mandatoryAlertTextView.setVisibility(View.VISIBLE)
                        mandatoryAlertTextView.setText(
                            getResources().getString(R.string.form_field_phonenumber_enteravalidphonenumber)
                        )
                        if (formLayoutType == 1) {
                            val fieldValueEditTextBackgroundForEditText =
                                fieldValueEditText.getBackground()
                            fieldValueEditTextBackgroundForEditText.mutate()
                            fieldValueEditTextBackgroundForEditText.setColorFilter(
                                getResources().getColor(R.color.form_mandatory_fields_alert_color),
                                PorterDuff.Mode.SRC_ATOP
                            )
                        }
                        // The error flag on the record value matches the alert shown, and is
                        // cleared when the number is valid.
                        recValue?.errorOccured = true
                    } else {
                        mandatoryAlertView.setVisibility(View.GONE)
                        clearColorFiter(dialCodeEditText)
                        clearColorFiter(fieldValueEditText)
                        recValue?.errorOccured = false
                    }
                }
                // Stores the row under a key with the field name so that code reading the
                // coordinates can find it.
                if (zcField.type === ZCFieldType.ADDRESS && zcField.isCaptureGeoCoordinates) {
                    ZCBaseUtil.setUserObject(
                        "ADDRESS_FIELD_COORDINATES_UI_OBJECT" + zcField.fieldName,
                        this
                    )
                } else if (zcField.type === ZCFieldType.CURRENCY) {
                    // Currency is reformatted on leaving focus. A null result from the validator
                    // leaves the text unchanged.
                    val currencyValue = fieldValueEditText.getText().toString()
                    val validatedValue = ZOHOCreator.validateCurrencyValue(
                        currencyValue,
                        zcField
                            .numberFormat
                    )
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
                // Side layouts scroll the input above the keyboard and reset isLongPress. Layout 1
                // records the focused field and its screen top only while the keyboard height is
                // still reported as 0.
                if (formLayoutType == 2 || formLayoutType == 3) {
                    doScroll(v)
                    isLongPress = false
                } else {
                    if (ZCFieldType.isNumberField(zcField.type) || ZCFieldType.PHONE_NUMBER === zcField.type) {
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
                // While editing, formatted currency loses its thousands separators, and the
                // focus-lost path formats it again. For example, 1,234.50 with "," becomes
                // 1234.50.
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

        // On done, the dashboard's bottom bar is shown again. Focus moves to the row, which runs
        // the focus-lost path above. Returning false keeps the default handling of the action.
        fieldValueEditText.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val uiHelper = ZCBaseDelegate.getHelper(UIProjectHelper::class.java)
                if (uiHelper.isApplicationDashBoardActivity(mActivity!!)) {
                    uiHelper.makeBottomBarVisibileForApplicationDashBoard(
                        mActivity!!
                    )
                }
                requestFocus()
            }
            false
        })

        // Returning false lets the default long press, such as text selection, still happen.
        fieldValueEditText.setOnLongClickListener {
            isLongPress = true
            false
        }
    }

    /**
     * setFilters replaces every filter. Currency gets digit limits that follow the number format,
     * other number types get digit and decimal limits, and all other types get setMaxChar.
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

    /**
     * Multi-line and rich text have no length filter. Every other type is limited to maxChars
     * characters.
     */
    private fun setMaxChar(maxChars: Int): Array<InputFilter> {
        val FilterArray: Array<InputFilter>
        if (zcField.type === ZCFieldType.MULTI_LINE || zcField.type === ZCFieldType.RICH_TEXT) {
            FilterArray = arrayOf()
        } else {
            FilterArray = arrayOf<InputFilter>(InputFilter.LengthFilter(maxChars))
        }
        return FilterArray
    }

    // Layout of a single form field. Builds the description tooltip popup, clears the
    // editor colour filter and scrolls the form while the soft keyboard is shown.
    
    /*
     * Builds the description tooltip popup and shows it with its arrow
     * pointing up or down to the given view.
     */
    fun constructToolTipPopupWindow(editTextView: View, isTabletlayout: Boolean) {

        // Replaces the shared popup reference without dismissing the old popup, so callers close
        // any showing popup first.
        toolTipPopUpWindow = PopupWindow(context)
        val viewCoordinates = IntArray(2)
        editTextView.getLocationOnScreen(viewCoordinates)
        val layoutInflater = context as Activity

        val inflater = layoutInflater.getLayoutInflater()
        val layout = inflater.inflate(R.layout.tooltip_message_with_arrowup_popup, null)
        val messageTextView = layout.findViewById<ZCCustomTextView>(R.id.toolTip_Text_message)

        messageTextView.text = zcField!!.getDescriptionMessage()
        messageTextView.setTextColor(Color.WHITE)
        toolTipPopUpWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        messageTextView.setBackgroundDrawable(resources.getDrawable(R.drawable.tooltip_popup))

        val arrowUp = layout.findViewById<CustomTooltipArrowView>(R.id.TooltipArrow_Up)
        arrowUp.setFillColorArrow(Color.parseColor("#616161"))
        arrowUp.setStrokeWidth(0.0)
        arrowUp.setDisableArrowShadowLayer(true)
        val arrowDown = layout.findViewById<CustomTooltipArrowView>(R.id.TooltipArrow_Down)
        arrowDown.setFillColorArrow(Color.parseColor("#616161"))
        arrowDown.setStrokeWidth(0.0)
        arrowDown.setDisableArrowShadowLayer(true)

        toolTipPopUpWindow!!.setContentView(layout)
        toolTipPopUpWindow!!.setOutsideTouchable(true)
        messageTextView.setElevation(3 * scale)

        // Both are measured with UNSPECIFIED specs so their natural heights are known before
        // placement.
        layout.measure(0, 0)

        editTextView.measure(0, 0)
        val mPopUpWindowHeight = layout.getMeasuredHeight()
        /* decide whether the tooltip popup should be shown as arrow up or down */
        if (viewCoordinates[1] <= ZCFormUtil.getKeyboardHeight(mActivity!!)) {

            // Arrow up: the popup hangs below the view. For example, with a keyboard height of 800
            // and a view top of 600, the popup goes below.
            arrowUp.setVisibility(View.VISIBLE)
            arrowDown.setVisibility(View.GONE)
            // In layout 1 on a tablet, the popup is 20dp in from the view's left. Otherwise it is
            // centred on the row and moved 10dp left. For example, 1080/2 − 400/2 − 30 = 310 at
            // density 3.
            if (formLayoutType != 2 && formLayoutType != 3) {
                if (isTabletlayout) {
                    val params = arrowUp.layoutParams as FrameLayout.LayoutParams
                    params.gravity = Gravity.TOP or Gravity.LEFT
                    params.leftMargin = (10 * scale).toInt()
                    toolTipPopUpWindow!!.showAsDropDown(editTextView, (20 * scale).toInt(), editTextView.getScrollY(), Gravity.TOP or Gravity.LEFT)
                } else {
                    toolTipPopUpWindow!!.showAsDropDown(editTextView, fieldLinearlayout!!.getWidth() / 2 - layout.getMeasuredWidth() / 2 - (10 * scale).toInt(), editTextView.getScrollY(), Gravity.TOP or Gravity.LEFT)
                }
            } else if (isTabletlayout) {
                // Side tablets anchor to the left in layout 2 and to the right in layout 3. Layout
                // 3 shifts by the popup's width, so its right edge meets the view.
                if (formLayoutType == 2) {
                    val params = arrowUp.layoutParams as FrameLayout.LayoutParams
                    params.gravity = Gravity.TOP or Gravity.LEFT
                    params.leftMargin = (10 * scale).toInt()
                    toolTipPopUpWindow!!.showAsDropDown(editTextView, (10 * scale).toInt(), editTextView.getScrollY(), Gravity.TOP or Gravity.LEFT)
                } else {
                    val params = arrowUp.layoutParams as FrameLayout.LayoutParams
                    params.gravity = Gravity.TOP or Gravity.RIGHT
                    params.rightMargin = (20 * scale).toInt()
                    toolTipPopUpWindow!!.showAsDropDown(editTextView, -layout.getMeasuredWidth(), editTextView.scrollY, Gravity.TOP or Gravity.RIGHT)
                }
            } else {
                // Side phones start the popup just past the 40% label column plus 10dp, the same
                // split that measureAndSetFieldValueLayoutMinHeight uses.
                toolTipPopUpWindow!!.showAsDropDown(editTextView, (resources.getDisplayMetrics().widthPixels * 0.4).toInt() + (10 * scale + 0.5f).toInt(), editTextView.getScrollY(), Gravity.TOP or Gravity.LEFT)
            }
        } else {

            // Arrow down: the negative y offset lifts the popup above the view, by the view's
            // height and the popup's height.
            arrowUp.setVisibility(View.GONE)
            arrowDown.setVisibility(View.VISIBLE)
            if (formLayoutType != 2 && formLayoutType != 3) {
                if (isTabletlayout) {
                    val params = arrowDown.layoutParams as FrameLayout.LayoutParams
                    params.gravity = Gravity.BOTTOM or Gravity.LEFT
                    params.leftMargin = (10 * scale).toInt()
                    toolTipPopUpWindow!!.showAsDropDown(editTextView, (20 * scale).toInt(), editTextView.getScrollY() - editTextView.getMeasuredHeight() - mPopUpWindowHeight, Gravity.TOP or Gravity.LEFT)
                } else if (zcField!!.getType() != ZCFieldType.NAME &&
                        zcField!!.getType() != ZCFieldType.ADDRESS &&
                        zcField!!.getType() != ZCFieldType.URL) {
                    toolTipPopUpWindow!!.showAsDropDown(editTextView, fieldLinearlayout!!.getWidth() / 2 - layout.getMeasuredWidth() / 2 - (10 * scale).toInt(), editTextView.getScrollY() - editTextView.getMeasuredHeight() - mPopUpWindowHeight, Gravity.TOP or Gravity.LEFT)
                } else {
                    /* this condition check for editText hints */
                    toolTipPopUpWindow!!.showAsDropDown(editTextView, fieldLinearlayout!!.getWidth() / 2 - layout.getMeasuredWidth() / 2 - (10 * scale).toInt(), editTextView.getScrollY() - editTextView.getMeasuredHeight() - layout.getHeight() - (45 * scale).toInt(), Gravity.TOP or Gravity.LEFT)
                }
            } else if (isTabletlayout) {
                if (formLayoutType == 2) {
                    val params = arrowDown.layoutParams as FrameLayout.LayoutParams
                    params.gravity = Gravity.BOTTOM or Gravity.LEFT
                    params.leftMargin = (10 * scale).toInt()
                    toolTipPopUpWindow!!.showAsDropDown(editTextView, (10 * scale).toInt(), editTextView.getScrollY() - editTextView.getHeight() - layout.getHeight() - (45 * scale).toInt(), Gravity.TOP or Gravity.LEFT)
                } else {
                    val params = arrowDown.layoutParams as FrameLayout.LayoutParams
                    params.gravity = Gravity.BOTTOM or Gravity.RIGHT
                    params.rightMargin = (20 * scale).toInt()
                    toolTipPopUpWindow!!.showAsDropDown(editTextView, -layout.getMeasuredWidth(), editTextView.getScrollY() - editTextView.getHeight() - layout.getHeight() - (45 * scale).toInt(), Gravity.TOP or Gravity.RIGHT)
                }
            } else {
                toolTipPopUpWindow!!.showAsDropDown(editTextView, (resources.getDisplayMetrics().widthPixels * 0.4).toInt() + (10 * scale + 0.5f).toInt(), editTextView.getScrollY() - editTextView.getHeight() - layout.getHeight() - (45 * scale).toInt(), Gravity.TOP or Gravity.LEFT)
            }
        }
    }

    /**
     * This method is to clear color filter of the editor background
     */
    fun clearColorFiter(editText: ZCCustomEditText) {
        // Only layout 1 tints inputs, so other layouts have nothing to clear. Setting the
        // background again applies the cleared filter.
        if (formLayoutType == 1) {
            val background = editText!!.getBackground()
            background.clearColorFilter()
            editText.setBackgroundDrawable(background)
        }
    }

    /**
     * Scrolls the form to keep the field visible while the keyboard is shown
     *
     * @param editTextView the focused field view
     */
    fun doScroll(editTextView: View) {
        val scrollView = mActivity!!.findViewById<NestedScrollView>(R.id.scrollview)
        val suggestionLayout = mActivity!!.findViewById<RelativeLayout>(R.id.suggestions_parent_layout)
        fragment.getExtraView()

        val fieldCordinates = IntArray(2)
        editTextView.getLocationOnScreen(fieldCordinates)

        val extraViewHeight: Int
        val rootViewClientHeight = editTextView.getRootView().getHeight()
        val displacement: Int
        val suggestionLayoutHeight: Int
        val bottomSpace: Int
        // A field height allowance of 45dp in layout 1 and 30dp otherwise, added to the scroll.
        val fieldHeight = if (formLayoutType == 1) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45f, fragment.getResources().getDisplayMetrics()) else TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, fragment.getResources().getDisplayMetrics())

        /* keyboard height*/
        if (!isLongPress) {
            // Number and phone inputs use the number-pad keyboard height. A long press counts as
            // no keyboard.
            if (ZCFieldType.isNumberField(zcField!!.getType()) || zcField!!.getType() == ZCFieldType.PHONE_NUMBER) {
                extraViewHeight = ZCFormUtil.getKeyboardHeightForNumberPad(mActivity!!)
            } else {
                extraViewHeight = ZCFormUtil.getKeyboardHeight(mActivity!!)
            }
        } else {
            extraViewHeight = 0
        }

        /* suggestion height*/
        if (suggestionLayout != null) {
            suggestionLayout.measure(0, 0)
            suggestionLayoutHeight = suggestionLayout.getMeasuredHeight()
            // The suggestions strip reserves its measured height, or 53dp when it measures 0.
            bottomSpace = if (suggestionLayoutHeight == 0) {
                (scale * 53).toInt()
            } else {
                suggestionLayoutHeight
            }
            /* available ScreenSpace*/
            if (!isLongPress) {
                // How far the strip must slide so it rests above the keyboard plus its reserved
                // space.
                displacement = rootViewClientHeight - extraViewHeight - (suggestionLayout.getBottom() + bottomSpace)
            } else {
                displacement = 0
            }
        } else {
            suggestionLayoutHeight = 0
            bottomSpace = 0
            displacement = 0
        }

        /*check for softinputfield visibility*/if (extraViewHeight == 0 && !isLongPress) {
            mActivity!!.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            fragment.setFocusedField(zcField)
            fragment.setfocusedFieldLocation(fieldCordinates[1])
        } else {
            mActivity!!.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            fragment.getExtraView()!!.setVisibility(View.VISIBLE)
            // Pixels below the field's top. If that is less than the keyboard plus reserved space,
            // the form scrolls after 200 ms. For example, with a 2000 root, field top 1500,
            // keyboard 800 and space 159: 959 − 500 + 135 gives a scroll of 594 at density 3.
            val availableSpace: Int = rootViewClientHeight - fieldCordinates[1]
            /* check if field visible on current screen*/if (availableSpace < extraViewHeight + bottomSpace) {
                Handler().postDelayed({
                    val locationOfField: Int = extraViewHeight + bottomSpace
                    val locationOfScrollView: Int = (locationOfField - (rootViewClientHeight - fieldCordinates[1])).toInt()
                    scrollView.scrollBy(0, locationOfScrollView + fieldHeight.toInt())
                }, 200)
            }
            /* slide the suggestion layout into place*/if (suggestionLayout != null) {
                val fieldList = mActivity!!.findViewById<View>(R.id.linearlayout_scrollview) as SoftKeyboardHandledLinearLayout
                val animatorSet = AnimatorSet()
                val animation = ObjectAnimator.ofFloat(suggestionLayout, "translationY", *floatArrayOf(0f, displacement.toFloat()))
                // The strip is hidden, then shown and slid from 0 to the displacement over 200 ms,
                // after a 200 ms wait.
                suggestionLayout.setVisibility(View.GONE)
                Handler().postDelayed({
                    suggestionLayout.setVisibility(View.VISIBLE)
                    animatorSet.playTogether(animation)
                    animatorSet.interpolator = DecelerateInterpolator()
                    animatorSet.duration = 200
                    animatorSet.start()
                }, 200)
            }
        }
    }

    // Sets the visibility of the field and of the sub-fields of name and address fields, both in the
    // layout that holds the inputs and in the layouts that hold their groups.

    fun setFieldVisiblity(zcField : ZCField) {
        // A hidden field collapses the whole row. Otherwise each name or address sub-field is
        // shown or hidden on its own.
        if (zcField.isHidden) {
            visibility = GONE
        } else {
            visibility = VISIBLE
            when (zcField.type) {

                // Shows or hides each name sub-field's input (layout 1) or group (layouts 2 and 3)
                ZCFieldType.NAME -> {

                    // Each sub-field is matched to its input by comparing its link name with the
                    // field's label names. Parts switched off on the field, such as isPrefix being
                    // false, are skipped. Other field types need no per-part work.
                    if (formLayoutType == 1) {
                        for (i in 0 until zcField.zcSubFieldsList.size) {
                            if (zcField.zcSubFieldsList[i] != null) {
                                if (zcField.isPrefix && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.prefixLabelName) {
                                    findViewById<ZCCustomEditText>(R.id.fieldValueEditTextPrefix)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isFirstName && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.firstNameLabelName) {
                                    findViewById<ZCCustomEditText>(R.id.fieldValueEditTextFirstName)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isLastName && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.lastNameLabelName) {
                                    findViewById<ZCCustomEditText>(R.id.fieldValueEditTextLastName)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isSuffix && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.suffixLabelName) {
                                    findViewById<ZCCustomEditText>(R.id.fieldValueEditTextSuffix)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                }
                            }
                        }
                    }

                    if (formLayoutType == 3 || formLayoutType == 2) {
                        for (i in 0 until zcField.zcSubFieldsList.size) {
                            if (zcField.zcSubFieldsList[i] != null) {
                                if (zcField.isPrefix && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.prefixLabelName) {
                                    // The prefix group is searched for under this view, while the
                                    // first name, last name and suffix groups are searched for
                                    // under v. Both hierarchies must contain their ids.
                                    findViewById<Group>(R.id.prefixGroup)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isFirstName && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.firstNameLabelName) {
                                    // v must be set before this runs in layouts 2 and 3, or
                                    // the `!!` throws a NullPointerException. The prefix group is
                                    // the exception: it is looked up under this view instead.
                                    v!!.findViewById<Group>(R.id.firstNameGroup)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isLastName && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.lastNameLabelName) {
                                    v!!.findViewById<Group>(R.id.lastNameGroup)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isSuffix && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.suffixLabelName) {
                                    v!!.findViewById<Group>(R.id.suffixGroup)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                }
                            }
                        }
                    }

                }

                // Shows or hides each address sub-field's input (layout 1) or group (layouts 2 and 3)
                ZCFieldType.ADDRESS -> {

                    // Address sub-fields, including the country, are matched to their inputs the
                    // same way as name parts.
                    if (formLayoutType == 1) {

                        for (i in 0 until zcField.zcSubFieldsList.size) {
                            if (zcField.zcSubFieldsList[i] != null) {
                                if (zcField.isAddressLine1 && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.addressLine1LabelName) {
                                    findViewById<ZCCustomEditText>(R.id.fieldValueEditTextAddressLine1)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isAddressLine2 && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.addressLine2LabelName) {
                                    findViewById<ZCCustomEditText>(R.id.fieldValueEditTextAddressLine2)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isDistrictCity && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.districtCityLabelName) {
                                    findViewById<ZCCustomEditText>(R.id.fieldValueEditTextCity)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isStateProvince && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.stateProvinceLabelName) {
                                    findViewById<ZCCustomEditText>(R.id.fieldValueEditTextState)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isPostalCode && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.postalCodeLabelName) {
                                    findViewById<ZCCustomEditText>(R.id.fieldValueEditTextPostalCode)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isCountry && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.countryLabelName) {
                                    findViewById<ZCCustomEditText>(R.id.fieldValueEditTextCountry)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                }
                            }
                        }

                    }


                    // Every address group here, unlike the prefix group, is resolved through
                    // v.
                    if (formLayoutType == 3 || formLayoutType == 2) {
                        for (i in 0 until zcField.zcSubFieldsList.size) {
                            if (zcField.zcSubFieldsList[i] != null) {
                                if (zcField.isAddressLine1 && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.addressLine1LabelName) {
                                    v!!.findViewById<Group>(R.id.addressLine1Group)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isAddressLine2 && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.addressLine2LabelName) {
                                    v!!.findViewById<Group>(R.id.addressLine2Group)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isDistrictCity && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.districtCityLabelName) {
                                    v!!.findViewById<Group>(R.id.cityGroup)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isStateProvince && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.stateProvinceLabelName) {
                                    v!!.findViewById<Group>(R.id.stateGroup)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isPostalCode && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.postalCodeLabelName) {
                                    v!!.findViewById<Group>(R.id.postalCodeGroup)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isCountry && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.countryLabelName) {
                                    v!!.findViewById<Group>(R.id.countryGroup)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                }
                            }
                        }

                    }

                }

                else -> {}

            }
        }
    }



    /**
     * A listener that takes the tapped field, which may be null.
     */
    interface ZCFieldLayoutListener {
        fun onClickOfFieldLayout(zcField: ZCField?)
    }

    /**
     * A listener told when a remove alert loads, with the field and a cancel flag.
     */
    interface ZCFieldLayoutDragAndDropListener {
        fun onRemoveAlertLoaded(zcField: ZCField?, cancel: Boolean)
    }

    /**
     * A set of callbacks for actions on a row, each given the field it concerns. The dynamic image
     * callback takes a URL and an error message instead.
     */
    interface ZCFieldLayoutActionListener {
        fun onClickOfSubFormLoadRecords(zcField: ZCField?)
        fun onClickOfTrigger(zcField: ZCField?)
        fun onClickOfLookup(zcField: ZCField?, lookupType: Int)
        fun onClickOfRemoveAfterSelectBtn(zcField: ZCField?)
        fun onClickOfViewLookupValue(zcField: ZCField?)
        fun onClickOfRawText(zcField: ZCField?)
        fun onClickOfSelectBtn(zcField: ZCField?)
        fun onClickOfLegacySelectBtn(zcField: ZCField?)
        fun onClickOfChangeAddress(zcField: ZCField?)
        fun onClickOfFileUploadTxv(zcField: ZCField?)
        fun onClickOfYesNoBtn(zcField: ZCField?, flag: Int)
        fun onClickOfAreaField(zcField: ZCField?)
        fun onClickOfRawTextAR(zcField: ZCField?)
        fun onClickOfDynamicUrlImage(dynamicImgUrl: String?, errorMsg: String?)
    }

    /**
     * A listener for a tap on the info view.
     */
    interface InfoViewListener {
        fun onClickOfInfoView()
    }

    @SuppressLint("NewApi")
    fun setFieldEnabled(isEditable : Boolean){

        val zcFieldType = zcField.type
        // A zero-length animation with fillAfter keeps the view at 30% opacity until
        // clearAnimation is called.
        val animReducefadehalf: Animation = AlphaAnimation(1f,0.3f)
        animReducefadehalf.duration = 0 // make duration zero so it works instantly
        animReducefadehalf.fillAfter = true
        val recordValue = zcField.recordValue

        if(zcFieldType == ZCFieldType.SINGLE_LINE || zcFieldType == ZCFieldType.DECIMAL || zcFieldType == ZCFieldType.NUMBER || zcFieldType == ZCFieldType.EMAIL
            || zcFieldType == ZCFieldType.FORMULA || zcFieldType == ZCFieldType.CURRENCY || zcFieldType == ZCFieldType.PERCENTAGE
            || zcFieldType == ZCFieldType.MULTI_LINE || zcFieldType == ZCFieldType.RICH_TEXT || zcFieldType == ZCFieldType.EXTERNAL_LINK
            || zcFieldType == ZCFieldType.DATE || zcFieldType == ZCFieldType.TIME || zcFieldType == ZCFieldType.DATE_TIME
            || ZCFieldType.isZiaField(zcFieldType) || zcFieldType == ZCFieldType.SUB_FORM){

                // A disabled subform that already has rows is left untouched, so its rows stay
                // reachable. onInterceptTouchEvent lets taps through in the same case.
                if (!isEditable && zcFieldType == ZCFieldType.SUB_FORM && zcField.subFormEntriesSize > 0){
                    return
            }

            // The row's first child is v, added in constructLayout.
            val field_layout = getChildAt(0)
            val fieldValueEditText = v!!.findViewById<ZCCustomEditText>(R.id.fieldValueEditText)
            val fieldDisplayName = v!!.findViewById<ZCCustomTextView>(R.id.fieldDispalyName)
            val ToolTipView = v!!.findViewById<LinearLayout>(R.id.ToolTipView)

            if (formLayoutType == 3 || formLayoutType == 2) {
            //Left_to_right
             ToolTipView.isEnabled = isEditable
             val extraInfoLayout = findViewById<LinearLayout>(R.id.extraInfoLayout)
            if (!isEditable) {
                fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                fieldValueEditText.startAnimation(animReducefadehalf)
                ToolTipView.startAnimation(animReducefadehalf)
                extraInfoLayout.startAnimation(animReducefadehalf)
            } else {
                fieldDisplayName.setTextColor(resources.getColor(R.color.right_left_form_label_font))
                fieldValueEditText.clearAnimation()
                ToolTipView.clearAnimation()
                extraInfoLayout.clearAnimation()
            }
            } else {
            val fieldLayout = findViewById<View>(R.id.fieldLayout)
            //Top_to_bottom
            if (!isEditable) {
                fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                fieldLayout.startAnimation(animReducefadehalf)
            } else {
                fieldDisplayName.setTextColor(Color.parseColor("#" + ZCTheme.getFieldNameColor()))
                fieldLayout.clearAnimation()
            }
            }

            field_layout.isEnabled = isEditable
            // isManualEntryEnabled is never set in this class, so the input always follows
            // isEditable.
            if (!isManualEntryEnabled) {
                fieldValueEditText.isEnabled = isEditable
            }
            // Subform rows have no scan button to toggle.
            if (zcFieldType != ZCFieldType.SUB_FORM) {
                val scanInputButtonImageView = v!!.findViewById<View>(R.id.scanInputButton_ImageView)
                scanInputButtonImageView.isEnabled = isEditable
            }

        } else if(zcFieldType == ZCFieldType.URL){

            val field_layout = getChildAt(0)
            val linkValueEditText = v!!.findViewById<ZCCustomEditText>(R.id.fieldValueEditText)
            val linkNameEditText = v!!.findViewById<ZCCustomEditText>(R.id.linkNameEdittext)
            val titleEditText = v!!.findViewById<ZCCustomEditText>(R.id.titleEditText)
            val fieldDisplayName = v!!.findViewById<ZCCustomTextView>(R.id.fieldDispalyName)
            val ToolTipView = v!!.findViewById<LinearLayout>(R.id.ToolTipView)
            val extraInfoLayout = findViewById<LinearLayout>(R.id.extraInfoLayout)

            if (formLayoutType == 3 || formLayoutType == 2) {
                //Left_to_right
                ToolTipView.isEnabled = isEditable

                if (!isEditable) {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    linkValueEditText.startAnimation(animReducefadehalf)
                    linkNameEditText.startAnimation(animReducefadehalf)
                    titleEditText.startAnimation(animReducefadehalf)
                    ToolTipView.startAnimation(animReducefadehalf)
                    extraInfoLayout.startAnimation(animReducefadehalf)
                } else {
                    fieldDisplayName.setTextColor(Color.parseColor("#" + ZCTheme.getFieldNameColor()))
                    linkValueEditText.clearAnimation()
                    linkNameEditText.clearAnimation()
                    titleEditText.clearAnimation()
                    ToolTipView.clearAnimation()
                    extraInfoLayout.clearAnimation()
                }
            } else {
                val fieldLayout = findViewById<LinearLayout>(R.id.fieldLayout)
                //Top_to_bottom
                if (!isEditable) {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    fieldLayout.startAnimation(animReducefadehalf)
                } else {
                    fieldDisplayName.setTextColor(Color.parseColor("#" + ZCTheme.getFieldNameColor()))
                    fieldLayout.clearAnimation()
                }
            }

            //Same for above and below
            val scanInputButtonImageView = v!!.findViewById<LinearLayout>(R.id.scanInputButton)
            // The URL row turns its scan button on or off in both layouts.
            scanInputButtonImageView.isEnabled = isEditable
            field_layout.isEnabled = isEditable
            linkValueEditText.isEnabled = isEditable
            linkNameEditText.isEnabled = isEditable
            titleEditText.isEnabled = isEditable
            extraInfoLayout.isEnabled = isEditable
        } else if(zcFieldType == ZCFieldType.AR_FIELD){
            val fieldValueEditText = v!!.findViewById<ZCCustomEditText>(R.id.fieldValueEditText)
            val fieldDisplayName = v!!.findViewById<ZCCustomTextView>(R.id.fieldDispalyName)
            val arRootView = v!!.findViewById<LinearLayout>(R.id.linearlayoutForARField)
            val ToolTipViewLayout = v!!.findViewById<LinearLayout>(R.id.toolTipViewLayout)
            if (formLayoutType == 3 || formLayoutType == 2) {


                 if (!isEditable) {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                     fieldValueEditText.startAnimation(animReducefadehalf)
                     ToolTipViewLayout.setAlpha(0.3f)
                }
                else {
                    fieldDisplayName.setTextColor(Color.parseColor("#" + ZCTheme.getFieldNameColor()))
                     fieldValueEditText.clearAnimation()
                     ToolTipViewLayout.setAlpha(1.0f)
                }
            } else {
                //Top to bottom
                if (!isEditable) {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    arRootView.setAlpha(0.3f)
                    ToolTipViewLayout.setAlpha(0.3f)
                }
                else {
                    fieldDisplayName.setTextColor(Color.parseColor("#" + ZCTheme.getFieldNameColor()))
                    arRootView.setAlpha(1.0f)
                    ToolTipViewLayout.setAlpha(1.0f)
                }
            }

            arRootView.isEnabled = isEditable
            fieldValueEditText.isEnabled = isEditable

        } else if(ZCFieldType.isChoiceField(zcFieldType)){

            val arrow_btn_layout = getChildAt(0)
            val fieldValueEditText = v!!.findViewById<ZCCustomEditText>(R.id.fieldValueEditText)
            val fieldDisplayName = v!!.findViewById<ZCCustomTextView>(R.id.fieldDisplayName)
            val field_layout = findViewById<View>(R.id.fieldLayout)
            val choiceEditText = v!!.findViewById<ZCCustomEditText>(R.id.allowOtherChoiceEdittext)
            val textViewToShowNoChoiceAvailable = v!!.findViewById<ZCCustomTextView>(R.id.no_choice_available_text)
            var ToolTipView = v!!.findViewById<LinearLayout>(R.id.toolTipViewLayout)
            // Inline lists keep their help in a separate layout, so that is the one dimmed.
            if (!zcField.isLookup() && (zcFieldType == ZCFieldType.CHECKBOXES || zcFieldType == ZCFieldType.RADIO)){
                if (recordValue!!.choices.size <= inlineChoiceMaxCount){
                    ToolTipView = v!!.findViewById<LinearLayout>(R.id.inlineChoiceToolTipViewLayout)
                }
            }
            if(formLayoutType != 3 && formLayoutType != 2){
                //TopToBottom
                if(!isEditable) {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    field_layout.startAnimation(animReducefadehalf)
                    choiceEditText.setAlpha(0.3f)
                    ToolTipView.setAlpha(0.3f)
                } else {
                    fieldDisplayName.setTextColor(Color.parseColor("#" + ZCTheme.getFieldNameColor()))
                    field_layout.clearAnimation()
                    choiceEditText.setAlpha(1.0f)
                    ToolTipView.setAlpha(1.0f)
                }
            } else {
                //LeftToRight
                val choice_list_view =v!!.findViewById<ExpandableHeightListViewConditions>(R.id.inlineChoiceListView)
                val dropdown_icon_text_view=v!!.findViewById<ZCCustomTextView>(R.id.dropdownIconTextView)
                val choice_AllowOther_Edittext=v!!.findViewById<ZCCustomEditText>(R.id.allowOtherChoiceEdittext)

                ToolTipView.isEnabled = isEditable

                if(!isEditable){
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    fieldValueEditText.startAnimation(animReducefadehalf)
                    dropdown_icon_text_view.startAnimation(animReducefadehalf)
                    choice_list_view.setAlpha(0.3f)
                    choice_AllowOther_Edittext.setAlpha(0.3f)
                    textViewToShowNoChoiceAvailable.setAlpha(0.3f)
                    ToolTipView.setAlpha(0.3f)
                }else{
                    fieldDisplayName.setTextColor(Color.parseColor("#"+ZCTheme.getFieldNameColor()))
                    fieldValueEditText.clearAnimation()
                    dropdown_icon_text_view.clearAnimation()
                    choice_list_view.setAlpha(1.0f)
                    choice_AllowOther_Edittext.setAlpha(1.0f)
                    textViewToShowNoChoiceAvailable.setAlpha(1.0f)
                    ToolTipView.setAlpha(1.0f)
                }
            }
            // The row's first child, the input and the "other" input are enabled together.
            arrow_btn_layout.isEnabled = isEditable
            fieldValueEditText.isEnabled = isEditable
            choiceEditText.isEnabled = isEditable
        } else if(zcFieldType == ZCFieldType.DECISION_CHECK_BOX){

            val mandatoryView = findViewById<LinearLayout>(R.id.mandatoryAlertView)
            val fieldRootLayout =findViewById<View>(R.id.fieldLayout)
            val switchButton=findViewById<SwitchCompat>(R.id.switchButton)
            val toolTipView = findViewById<LinearLayout>(R.id.ToolTipView)
            val fieldDisplayName = findViewById<ZCCustomTextView>(R.id.fieldDisplayName)

            if (!isEditable) {
                toolTipView.startAnimation(animReducefadehalf)
                fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))

                // Only layout 1 fades the mandatory alert of a decision row.
                if (formLayoutType == 1) {
                    mandatoryView.startAnimation(animReducefadehalf)
                }
            } else {
                fieldDisplayName.setTextColor(Color.parseColor("#" + ZCTheme.getFieldNameColor()))
                toolTipView.clearAnimation()

                if (formLayoutType == 1) {
                    mandatoryView.clearAnimation()
                }
            }
            fieldRootLayout.isEnabled=isEditable
            switchButton.isEnabled=isEditable
        } else if (zcFieldType == ZCFieldType.IMAGE && zcField.imageType == 1) {

            val field_layout = getChildAt(0)
            val fieldValueEditText = v!!.findViewById<ZCCustomEditText>(R.id.fieldValueEditText)
            val fieldDisplayName = v!!.findViewById<ZCCustomTextView>(R.id.fieldDispalyName)
            val ToolTipView = findViewById<LinearLayout>(R.id.ToolTipView)

            if (formLayoutType == 3 || formLayoutType == 2) {
                //Left to right
                val extraInfoLayout = findViewById<LinearLayout>(R.id.extraInfoLayout)
                if (!isEditable) {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    fieldValueEditText.startAnimation(animReducefadehalf)
                    extraInfoLayout.startAnimation(animReducefadehalf)
                    ToolTipView.startAnimation(animReducefadehalf)
                } else {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.right_left_form_label_font))
                    fieldValueEditText.clearAnimation()
                    extraInfoLayout.clearAnimation()
                    ToolTipView.clearAnimation()
                }
            } else {
                //Top to bottom
                val fieldLayout = findViewById<View>(R.id.fieldLayout)
                if (!isEditable) {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    fieldLayout.startAnimation(animReducefadehalf)
                } else {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.android_form_field_display_name_color))
                    fieldLayout.clearAnimation()
                }
            }

            field_layout.isEnabled = isEditable
            fieldValueEditText.isEnabled = isEditable

        } else if (zcFieldType == ZCFieldType.IMAGE || zcFieldType == ZCFieldType.FILE_UPLOAD || zcFieldType == ZCFieldType.VIDEO) {

            val field_layout = getChildAt(0)
            val fieldLayout = findViewById<LinearLayout>(R.id.fieldLayout)
            val fieldValueBeforeSelect = v!!.findViewById<RelativeLayout>(R.id.fieldValueBeforeSelect)
            val linkValueEditText = v!!.findViewById<ZCCustomEditText>(R.id.linkValueEditText)
            val removeLink = v!!.findViewById<LinearLayout>(R.id.removeLink)
            val fieldValueEditText = v!!.findViewById<ZCCustomEditText>(R.id.mediaFieldValueEditText)
            val fieldDisplayName = v!!.findViewById<ZCCustomTextView>(R.id.fieldDispalyName)
            val ToolTipView = findViewById<LinearLayout>(R.id.ToolTipView)
            val previewImageLayout = v!!.findViewById<RelativeLayout>(R.id.previewImageLayout)
            val filePreviewLayout = v!!.findViewById<LinearLayout>(R.id.filePreviewLayout)

            if (formLayoutType == 3 || formLayoutType == 2) {
                //Left to right
                if (!isEditable) {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    fieldValueEditText.startAnimation(animReducefadehalf)
                    linkValueEditText.startAnimation(animReducefadehalf)
                    removeLink.startAnimation(animReducefadehalf)
                    previewImageLayout.startAnimation(animReducefadehalf)
                    filePreviewLayout.startAnimation(animReducefadehalf)
                    ToolTipView.startAnimation(animReducefadehalf)
                    if (zcFieldType == ZCFieldType.VIDEO) {
                        fieldLayout.findViewById<ImageView>(R.id.previewImageView).startAnimation(animReducefadehalf)
                    }
                } else {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.right_left_form_label_font))
                    fieldValueEditText.clearAnimation()
                    linkValueEditText.clearAnimation()
                    removeLink.clearAnimation()
                    previewImageLayout.clearAnimation()
                    filePreviewLayout.clearAnimation()
                    ToolTipView.clearAnimation()
                    if (zcFieldType == ZCFieldType.VIDEO) {
                        fieldLayout.findViewById<ImageView>(R.id.previewImageView).clearAnimation()
                    }
                }
            } else {
                //Top to bottom
                if (!isEditable) {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    fieldLayout.startAnimation(animReducefadehalf)
                } else {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.android_form_field_display_name_color))
                    fieldLayout.clearAnimation()
                }
            }

            linkValueEditText.isEnabled = isEditable
            removeLink.isEnabled = isEditable
            filePreviewLayout.isEnabled = isEditable
            fieldValueEditText.isEnabled = isEditable
            field_layout.isEnabled = isEditable
            previewImageLayout.isEnabled = isEditable
            fieldValueBeforeSelect.isEnabled = isEditable
            fieldLayout.isEnabled = isEditable
            // Video rows also enable or disable the preview image.
            if (zcFieldType == ZCFieldType.VIDEO) {
                fieldLayout.findViewById<ImageView>(R.id.previewImageView).isEnabled = isEditable
            }

        } else if(zcFieldType == ZCFieldType.SIGNATURE){

            val field_layout = getChildAt(0)
            val fieldValueEditText = findViewById<ZCCustomEditText>(R.id.fieldValueEditText)
            val signatureContainerLayout = v!!.findViewById<LinearLayout>(R.id.signatureContainerLayout)
            val signatureImageView = v!!.findViewById<ImageView>(R.id.signatureImageView)
            val fieldDisplayName = v!!.findViewById<ZCCustomTextView>(R.id.fieldDispalyName)
            val ToolTipView = findViewById<LinearLayout>(R.id.ToolTipView)
            if(formLayoutType == 3 || formLayoutType == 2){
                //LeftToRight
               val signatureAfterSelectLayout =v!!.findViewById<LinearLayout>(R.id.signatureAfterSelectLayout)
                if (!isEditable) {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    fieldValueEditText.startAnimation(animReducefadehalf)
                    signatureAfterSelectLayout.startAnimation(animReducefadehalf)
                    ToolTipView.startAnimation(animReducefadehalf)
                } else {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.right_left_form_label_font))
                    fieldValueEditText.clearAnimation()
                    signatureAfterSelectLayout.clearAnimation()
                    ToolTipView.clearAnimation()
                }
            } else {
                //TopToBottom
                val fieldLayout = findViewById<LinearLayout>(R.id.fieldLayout)
                if (!isEditable) {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    fieldLayout.startAnimation(animReducefadehalf)
                } else {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.android_form_field_display_name_color))
                    fieldLayout.clearAnimation()
                }
            }
            field_layout.isEnabled = isEditable
            fieldValueEditText.isEnabled = isEditable
            signatureImageView.isEnabled = isEditable
            signatureContainerLayout.isEnabled = isEditable

        }else if(zcFieldType == ZCFieldType.AUDIO){

            val fieldDisplayName = v!!.findViewById<ZCCustomTextView>(R.id.fieldDispalyName)
            val ToolTipView = findViewById<LinearLayout>(R.id.ToolTipView)
            val field_layout = getChildAt(0)
            val fieldLayout = findViewById<LinearLayout>(R.id.fieldLayout)
            val audioValueBeforeSelect = v!!.findViewById<RelativeLayout>(R.id.fieldValueBeforeSelect)
            val fieldValueEditText = v!!.findViewById<ZCCustomEditText>(R.id.mediaFieldValueEditText)
            val playBackLayout = v!!.findViewById<LinearLayout>(R.id.playBackLayout)
            val playBackLayoutContainer = v!!.findViewById<LinearLayout>(R.id.playBackLayoutContainer)
            if (formLayoutType == 3 || formLayoutType == 2) {
                //Left to right
                if(!isEditable){
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    fieldValueEditText.startAnimation(animReducefadehalf)
                    playBackLayout.startAnimation(animReducefadehalf)
                    playBackLayoutContainer.startAnimation(animReducefadehalf)
                    ToolTipView.startAnimation(animReducefadehalf)
                }else{
                    fieldDisplayName.setTextColor(resources.getColor(R.color.right_left_form_label_font))
                    fieldValueEditText.clearAnimation()
                    playBackLayout.clearAnimation()
                    playBackLayoutContainer.clearAnimation()
                    ToolTipView.clearAnimation()
                }
            } else {
                //TopToBottom
                if (!isEditable) {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    fieldLayout.startAnimation(animReducefadehalf)
                } else {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.android_form_field_display_name_color))
                    fieldLayout.clearAnimation()
                }
            }


            fieldLayout.isEnabled=isEditable
            field_layout.isEnabled = isEditable
            fieldValueEditText.isEnabled = isEditable
            playBackLayout.isEnabled = isEditable
            playBackLayoutContainer.isEnabled = isEditable
            audioValueBeforeSelect.isEnabled = isEditable


        } else if(zcFieldType == ZCFieldType.NAME){

            val field_layout = getChildAt(0)
            val lastLayout = field_layout.findViewById<View>(R.id.fieldLayout)
            val prefixEditText = field_layout.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextPrefix)
            val firstNameEditText = field_layout.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextFirstName)
            val lastNameEditText = field_layout.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextLastName)
            val suffixEditText = field_layout.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextSuffix)
            val fieldDisplayName = v!!.findViewById<ZCCustomTextView>(R.id.fieldDisplayName)
            val toolTip = findViewById<LinearLayout>(R.id.toolTipLayout)
            field_layout.isEnabled=isEditable
            firstNameEditText.isEnabled = isEditable
            lastNameEditText.isEnabled = isEditable
            suffixEditText.isEnabled = isEditable
            prefixEditText.isEnabled = isEditable
            toolTip.isEnabled = isEditable
            if(!isEditable){
                fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                if (formLayoutType == 3 || formLayoutType == 2) {
                // LeftToRight
                prefixEditText.startAnimation(animReducefadehalf)
                firstNameEditText.startAnimation(animReducefadehalf)
                lastNameEditText.startAnimation(animReducefadehalf)
                suffixEditText.startAnimation(animReducefadehalf)
                toolTip.startAnimation(animReducefadehalf)
                } else {
                    lastLayout.startAnimation(animReducefadehalf)
                }
            } else {
                fieldDisplayName.setTextColor(Color.parseColor("#" + ZCTheme.getFieldNameColor()))
                prefixEditText.clearAnimation()
                firstNameEditText.clearAnimation()
                lastNameEditText.clearAnimation()
                suffixEditText.clearAnimation()
                toolTip.clearAnimation()
                lastLayout.clearAnimation()
                // Sub fields disabled individually stay faded and non-editable
                for (i in 0 until zcField.zcSubFieldsList.size) {
                    if (zcField.zcSubFieldsList.get(i) != null) {
                        if ((zcField.zcSubFieldsList.get(i) as ZCSubField).getSubFieldLinkName() == zcField.prefixLabelName) {
                            if ((zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()) {
                                prefixEditText.startAnimation(animReducefadehalf)
                            } else {
                                prefixEditText.clearAnimation()
                            }
                            prefixEditText.isEnabled = !(zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()
                        } else if ((zcField.zcSubFieldsList.get(i) as ZCSubField).getSubFieldLinkName() == zcField.firstNameLabelName) {
                            if ((zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()) {
                                firstNameEditText.startAnimation(animReducefadehalf)
                            } else {
                                firstNameEditText.clearAnimation()
                            }
                            firstNameEditText.isEnabled = !(zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()
                        } else if ((zcField.zcSubFieldsList.get(i) as ZCSubField).getSubFieldLinkName() == zcField.lastNameLabelName) {
                            if ((zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()) {
                                 lastNameEditText.startAnimation(animReducefadehalf)
                            } else {
                                lastNameEditText.clearAnimation()
                            }
                            lastNameEditText.isEnabled = !(zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()
                        } else if ((zcField.zcSubFieldsList.get(i) as ZCSubField).getSubFieldLinkName() == zcField.suffixLabelName) {
                            if ((zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()) {
                                 suffixEditText.startAnimation(animReducefadehalf)
                            } else {
                                suffixEditText.clearAnimation()
                            }
                            suffixEditText.isEnabled = !(zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()
                        }
                    }
                }
            }
        }
        else if(zcFieldType == ZCFieldType.ADDRESS){

            val field_layout = getChildAt(0)
            val lastLayout = field_layout.findViewById<View>(R.id.fieldLayout)
            val address_line1_layout = field_layout.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextAddressLine1)
            val address_line2_layout = field_layout.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextAddressLine2)
            val cityEditText = field_layout.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextCity)
            val stateEditText = field_layout.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextState)
            val postalCodeEditText = field_layout.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextPostalCode)
            val countryEditText = field_layout.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextCountry)
            val fieldDisplayName = v!!.findViewById<ZCCustomTextView>(R.id.fieldDisplayName)
            val toolTipLayout = findViewById<LinearLayout>(R.id.toolTipLayout)
            val backgroundForLatLong = v!!.findViewById<View>(R.id.backgroundForLatLong)
            val fieldValueLatLng = v!!.findViewById<ZCCustomTextView>(R.id.fieldValueLatLng)
            val locationIcon = v!!.findViewById<ZCCustomTextView>(R.id.location_icon)
            val latLngValueInfo = v!!.findViewById<ZCCustomTextView>(R.id.latLngValueInfo)
            field_layout.isEnabled=isEditable
            address_line1_layout.isEnabled = isEditable
            address_line2_layout.isEnabled = isEditable
            cityEditText.isEnabled = isEditable
            stateEditText.isEnabled = isEditable
            postalCodeEditText.isEnabled = isEditable
            countryEditText.isEnabled = isEditable
            backgroundForLatLong.isEnabled = isEditable
            latLngValueInfo.isEnabled = isEditable
            toolTipLayout.isEnabled = isEditable
            fieldValueLatLng.isEnabled = isEditable
            locationIcon.isEnabled = isEditable
            if(!isEditable){
                fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))

                if (formLayoutType == 3 || formLayoutType == 2) {
                    // LeftToRight
                    address_line1_layout.startAnimation(animReducefadehalf)
                    address_line2_layout.startAnimation(animReducefadehalf)
                    cityEditText.startAnimation(animReducefadehalf)
                    countryEditText.startAnimation(animReducefadehalf)
                    postalCodeEditText.startAnimation(animReducefadehalf)
                    stateEditText.startAnimation(animReducefadehalf)
                    backgroundForLatLong.startAnimation(animReducefadehalf)
                    latLngValueInfo.startAnimation(animReducefadehalf)
                    toolTipLayout.startAnimation(animReducefadehalf)
                    fieldValueLatLng.startAnimation(animReducefadehalf)
                    locationIcon.startAnimation(animReducefadehalf)
                }else{
                    lastLayout.startAnimation(animReducefadehalf)
                }
            }else{
                fieldDisplayName.setTextColor(Color.parseColor("#" + ZCTheme.getFieldNameColor()))
                address_line1_layout.clearAnimation()
                address_line2_layout.clearAnimation()
                cityEditText.clearAnimation()
                countryEditText.clearAnimation()
                postalCodeEditText.clearAnimation()
                stateEditText.clearAnimation()
                backgroundForLatLong.clearAnimation()
                latLngValueInfo.clearAnimation()
                toolTipLayout.clearAnimation()
                fieldValueLatLng.clearAnimation()
                locationIcon.clearAnimation()
                lastLayout.clearAnimation()
                // Sub fields disabled individually stay faded and non-editable
                for (i in 0 until zcField.zcSubFieldsList.size) {
                    if (zcField.zcSubFieldsList.get(i) != null) {
                        if ((zcField.zcSubFieldsList.get(i) as ZCSubField).getSubFieldLinkName() == zcField.addressLine1LabelName) {
                            if ((zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()) {
                                address_line1_layout.startAnimation(animReducefadehalf)
                            } else {
                                address_line1_layout.clearAnimation()
                            }
                            address_line1_layout.isEnabled = !(zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()
                        } else if ((zcField.zcSubFieldsList.get(i) as ZCSubField).getSubFieldLinkName() == zcField.addressLine2LabelName) {
                            if ((zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()) {
                                address_line2_layout.startAnimation(animReducefadehalf)
                            } else {
                                address_line2_layout.clearAnimation()
                            }
                            address_line2_layout.isEnabled = !(zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()

                        } else if ((zcField.zcSubFieldsList.get(i) as ZCSubField).getSubFieldLinkName() == zcField.districtCityLabelName) {
                            if ((zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()) {
                                 cityEditText.startAnimation(animReducefadehalf)
                            } else {
                                cityEditText.clearAnimation()
                            }
                            cityEditText.isEnabled = !(zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()
                        } else if ((zcField.zcSubFieldsList.get(i) as ZCSubField).getSubFieldLinkName() == zcField.stateProvinceLabelName) {
                            if ((zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()) {
                                stateEditText.startAnimation(animReducefadehalf)
                            } else {
                                stateEditText.clearAnimation()
                            }
                            stateEditText.isEnabled = !(zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()

                        } else if ((zcField.zcSubFieldsList.get(i) as ZCSubField).getSubFieldLinkName() == zcField.postalCodeLabelName) {
                            if ((zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()) {
                                 postalCodeEditText.startAnimation(animReducefadehalf)
                            } else {
                                postalCodeEditText.clearAnimation()
                            }
                            postalCodeEditText.isEnabled = !(zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()
                        } else if ((zcField.zcSubFieldsList.get(i) as ZCSubField).getSubFieldLinkName() == zcField.countryLabelName) {
                            if ((zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()) {
                                 countryEditText.startAnimation(animReducefadehalf)
                            } else {
                                countryEditText.clearAnimation()
                            }
                            countryEditText.isEnabled = !(zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()
                        }
                    }
                }
            }
        }
        else if(zcFieldType == ZCFieldType.PHONE_NUMBER){

            val field_layout = getChildAt(0)
            val lastLayout = field_layout.findViewById<View>(R.id.fieldLayout)
            val dialCodeEditText = field_layout.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextDialCode)
            val phoneNumberEditText = field_layout.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextPhoneNumber)
            val contactsIconTextView = v!!.findViewById<ZCCustomTextView>(R.id.contacts_icon)
            val fieldDisplayName = v!!.findViewById<ZCCustomTextView>(R.id.fieldDisplayName)
            val ToolTipView = findViewById<LinearLayout>(R.id.ToolTipView)
            // Side layouts fade the dial code, number, contacts icon and help one by one. Layout 1
            // fades the field layout.
            if(formLayoutType == 3 || formLayoutType == 2){
                //LeftToRight
                ToolTipView.isEnabled = isEditable
                if(!isEditable){
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    dialCodeEditText.startAnimation(animReducefadehalf)
                    phoneNumberEditText.startAnimation(animReducefadehalf)
                    contactsIconTextView.startAnimation(animReducefadehalf)
                    ToolTipView.startAnimation(animReducefadehalf)
                }else{
                    fieldDisplayName.setTextColor(Color.parseColor("#"+ZCTheme.getFieldNameColor()))
                    dialCodeEditText.clearAnimation()
                    phoneNumberEditText.clearAnimation()
                    contactsIconTextView.clearAnimation()
                    ToolTipView.clearAnimation()
                }
            } else {
                //TopToBottom
                if (!isEditable) {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    lastLayout.startAnimation(animReducefadehalf)
                } else {
                    fieldDisplayName.setTextColor(Color.parseColor("#" + ZCTheme.getFieldNameColor()))
                    lastLayout.clearAnimation()
                }
            }
            field_layout.isEnabled=isEditable
            dialCodeEditText.isEnabled = isEditable
            phoneNumberEditText.isEnabled = isEditable
            contactsIconTextView.isEnabled = isEditable
        }

    }


  /**
   * The dropdown icon shown after the name prefix: a font icon of size 5 with right padding.
   */
  private fun getNameFieldRightDrawable(): FontIconDrawable {
    var rightDropDownDrawable = FontIconDrawable(
      mActivity!!,
      mActivity!!.resources.getString(R.string.icon_dropdown),
      5,
      mActivity!!.resources.getColor(R.color.form_dropdown_arrow_color)
    )
    rightDropDownDrawable.setPadding(
      0,
      ZCBaseUtil.dp2px(4, mActivity),
      ZCBaseUtil.dp2px(8, mActivity),
      0
    )
    return rightDropDownDrawable
  }

  /**
   * The dropdown icon shown after the country input.
   */
  private fun getAddressFieldRightDrawable(): FontIconDrawable {
    var rightDropDownDrawable = FontIconDrawable(
      mActivity!!,
      mActivity!!.resources.getString(R.string.icon_dropdown),
      5,
      mActivity!!.resources.getColor(R.color.form_dropdown_arrow_color)
    )
    rightDropDownDrawable.setPadding(
      0,
      ZCBaseUtil.dp2px(4, mActivity),
      ZCBaseUtil.dp2px(8, mActivity),
      0
    )
    return rightDropDownDrawable
  }

  /**
   * The calendar icon shown before date inputs, with 12dp gap at its end.
   */
  private fun getDateFieldLeftDrawable(): FontIconDrawable {
    var leftDateDrawable = FontIconDrawable(
      mActivity!!,
      mActivity!!.getString(R.string.icon_date),
      14,
      mActivity!!.resources.getColor(R.color.form_date_field_icon_color)
    )
    leftDateDrawable.setPadding(0, 0, (12 * scale).toInt(), 0)
    return leftDateDrawable
  }

  /**
   * The date-time icon shown before date-time inputs, with a 10dp gap.
   */
  private fun getDateTimeFieldLeftDrawable(): FontIconDrawable {
    var leftDateTimeDrawable = FontIconDrawable(
      mActivity!!,
      mActivity!!.getString(R.string.icon_datetime),
      16,
      mActivity!!.resources.getColor(R.color.form_date_field_icon_color)
    )
    leftDateTimeDrawable.setPadding(0, 0, (10 * scale).toInt(), 0)
    return leftDateTimeDrawable
  }

  /**
   * The clock icon shown before time inputs, with a 10dp gap.
   */
  private fun getTimeFieldLeftDrawable(): FontIconDrawable {
    val leftTimeDrawable = FontIconDrawable(
      mActivity!!,
      mActivity!!.getString(R.string.icon_time),
      16,
      mActivity!!.resources.getColor(R.color.form_date_field_icon_color)
    )
    leftTimeDrawable.setPadding(0, 0, (10 * scale).toInt(), 0)
    return leftTimeDrawable
  }

  /**
   * The dropdown icon shown after the dial code, with no top padding.
   */
  private fun getPhoneNoRightDrawable(): FontIconDrawable {
    val rightDropDownDrawable = FontIconDrawable(
      mActivity!!,
      mActivity!!.getString(R.string.icon_dropdown),
      5,
      mActivity!!.resources.getColor(R.color.form_dropdown_arrow_color)
    )
    rightDropDownDrawable.setPadding(
      0,
      ZCBaseUtil.dp2px(0, mActivity),
      ZCBaseUtil.dp2px(8, mActivity),
      0
    )
    return rightDropDownDrawable
  }

  /**
   * Switches a video row to its preview state with the given thumbnail and marks the value as
   * selected.
   */
  private fun setBitmapVideoFieldNew(
    bitmap: Bitmap,
    llVideoPlayerMainLayout: RelativeLayout,
    llPlaceholderMainLayout: RelativeLayout,
    ivVideoThumbnail: ImageView
  ) {
    recValue!!.isFileSelected = true
    llVideoPlayerMainLayout.visibility = View.VISIBLE
    llPlaceholderMainLayout.visibility = View.GONE
    ivVideoThumbnail.setImageBitmap(bitmap)
  }

  /**
   * Shows the play/remove menu for a stored video. Play opens the file in a viewer app. Remove
   * asks, then clears the file, its paths and value, calls the input hook and stops any
   * compression queued for this field.
   */
  private fun showVideoFieldOptions(
    llVideoPlayerMainLayout: View,
    llPlaceholderMainLayout: View,
    file: File
  ) {
    val builder = AlertDialog.Builder(this.mActivity!!)
    val inflater = this.mActivity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val builderView = inflater.inflate(R.layout.alert_dialog_listview, null)
    builder.setView(builderView)

    val listView = builderView.findViewById<ListView>(R.id.alertDialogListview)
    val list = ArrayList<ValueAndIconPair>()
    var  vnp = ValueAndIconPair(
      resources.getString(R.string.form_label_playvideo),
      resources.getString(R.string.icon_Play)
    )
    list.add(vnp)
    vnp = ValueAndIconPair(
      resources.getString(R.string.form_label_removevideo),
      resources.getString(R.string.icon_Remove)
    )
    list.add(vnp)
    val adapter = AlertDialogListviewAdapter(this.mActivity!!, list)
    listView.adapter = adapter
    builder.setNegativeButton(resources.getString(R.string.ui_label_cancel), null)
    builder.create()
    val alert = builder.show()
    if (ZOHOCreator.getCurrentApplication() != null) {
      alert.getButton(android.app.AlertDialog.BUTTON_NEGATIVE)
        .setTextColor(ZCBaseUtil.getThemeColor(this.mActivity))
    }
    ZCBaseUtil.customizeTextInAlertDialog(alert, context as Activity)
    listView.setOnItemClickListener { parent, view, position, id ->

      if (parent.adapter != null && parent.adapter is AlertDialogListviewAdapter) {
        val pair = (parent.adapter as AlertDialogListviewAdapter).getItem(position)
        val value = (pair!! as ValueAndIconPair).value

        if (value == mActivity!!.resources.getString(R.string.form_label_playvideo)) {
          // Create the Intent

          val intent = Intent(Intent.ACTION_VIEW)
          val filePath = file.path

          // Internal paths, and every path on API 24 and above, are shared through the
          // FileProvider authority with read permission. Older versions make the file readable and
          // pass a file URI.
          if (FormUtilBase.isInternalStorage(filePath)) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(
              FileProvider.getUriForFile(
                mActivity!!,
                mActivity!!.packageName + ".provider",
                file
              ), "video/*"
            )
          } else {
            // Set the data type and URI
            if (Build.VERSION.SDK_INT >= 24) {
              intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
              intent.setDataAndType(
                FileProvider.getUriForFile(
                  mActivity!!,
                  mActivity!!.packageName + ".provider",
                  file
                ), "video/*"
              )
            } else {
              file.setReadable(true)
              intent.setDataAndType(Uri.fromFile(file), "video/*")
            }
          }

          // Verify that the intent will resolve to an activity.
          val packageManager = mActivity!!.packageManager
          val list = packageManager.queryIntentActivities(intent, 0)
          // With no viewer app installed, an alert is shown instead.
          if (list.size > 0) {
            fragment.startActivity(intent)
          } else {
            ZCBaseUtil.showAlertDialog(
              mActivity,
              resources.getString(R.string.form_message_noactionstoperform),
              ""
            )
          }

        } else if (value == mActivity!!.resources.getString(R.string.form_label_removevideo)) {
          this.fragment.setExitFormWithAlert(true)
          val alertDialog: AlertDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(
            mActivity,
            "",
            mActivity!!.getString(
              R.string.do_you_want_to_remove_msg_with_dynamic_fieldName,
              zcField.displayName!!.lowercase(Locale.getDefault())
            ),
            mActivity!!.getString(R.string.ui_label_remove)
          )
          ZCBaseUtil.getAlertDialogButton(alertDialog, DialogInterface.BUTTON_POSITIVE)
            .setOnClickListener { v ->
              llVideoPlayerMainLayout.visibility = View.GONE
              llPlaceholderMainLayout.visibility = View.VISIBLE
              // The file is deleted before the path is cleared.
              ZCFormUtil.deleteFileFromPath(recValue!!.filePath)
              recValue!!.fileName = null
              recValue!!.isFileSelected = true
              recValue!!.filePath = ""
              recValue!!.orgFilePath = ""
              recValue!!.fileValue = null
              recValue!!.fileValueId = ""
              recValue!!.value = ""
              fragment.checkAndCallOnUserInput(recValue!!.field)
              // FormFragment.videoQueue is shared. Only managers whose field link name matches
              // this field are stopped.
              for (i in 0 until FormFragment.videoQueue.size) {
                val manager: VideoCompressionManager = FormFragment.videoQueue.get(i)
                val fieldLinkName: String = manager.getFieldLinkName()
                if (fieldLinkName == recValue!!.field.getFieldName()) {
                  manager.stopCompression()
                }
              }
              alertDialog.dismiss()
            }
        }
      }
      // The menu closes for every item.
      alert.dismiss()
    }
  }

  /**
   * Set while an image loads, and read by showPreviewOptionsDialog.
   */
  fun setBitmapLoaderRunning(running: Boolean) {
    this.isBitmapLoaderRunning = running
  }
  private fun getDropDownDrawable(): FontIconDrawable {
    val dropDownDrawable = FontIconDrawable(
      mActivity!!,
      mActivity!!.resources.getString(R.string.icon_dropdown),
      5,
      mActivity!!.resources.getColor(R.color.form_dropdown_arrow_color)
    )

    dropDownDrawable.setPadding(0, 0, ZCBaseUtil.dp2px(8, mActivity), 0);
    return dropDownDrawable
  }

  /**
   * Picks the country shown before any dial code is known, in this order. First the default
   * country if it is in the allowed list (ignoring case), else the first allowed country. Then the
   * default country when there is no allowed list. Then the first allowed country when there is no
   * default. Last, the network country, then the configured locale, then the device locale. For
   * example, default IN with allowed [US, in] gives IN, and with [US] gives US.
   */
  fun getDefaultCountryToDisplay(): Country? {
    var country: Country? = null
    if (!TextUtils.isEmpty(zcField.defaultCountry)) {
      if (zcField.allowedCountries.size > 0) {
        var isavailable = false
        for (cntr in zcField.allowedCountries) {

          if (zcField.defaultCountry.equals(cntr, ignoreCase = true)) {
            country = ZCFormUtil.getCountryFromRegionCode(
              zcField.defaultCountry
            )
            isavailable = true
          }
        }
        if (!isavailable) {
          // A default that is not in the allowed list gives way to the first allowed entry.
          country = ZCFormUtil.getCountryFromRegionCode(zcField.allowedCountries.get(0))
        }
      } else {
        country = ZCFormUtil.getCountryFromRegionCode(
          zcField.defaultCountry
        )
      }
    } else {
      if (zcField.allowedCountries.size > 0) {
        country = ZCFormUtil.getCountryFromRegionCode(zcField.allowedCountries.get(0))
      } else {
        // The network ISO can be empty, for example with no SIM, so the locale's country is tried
        // next.
        var deviceRegionIso =
          (mActivity!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkCountryIso
        if (TextUtils.isEmpty(deviceRegionIso)) {
          deviceRegionIso = context.resources.configuration.locale.country
          if (TextUtils.isEmpty(deviceRegionIso)) {
            deviceRegionIso = ZOHOCreator.getDeviceLocale().country
          }
        }
        country = ZCFormUtil.getCountryFromRegionCode(deviceRegionIso)
        // When the device region does not resolve, the first country in the list is used. The
        // earlier branches can still return null.
        if (country == null) {
          country = ZCFormUtil.getCountryFromRegionCode(ZCCountries.COUNTRIES[0].code)
        }
      }
    }
    return country
  }

  fun setExitAlertInZCFieldLayoutAndroid(exit: Boolean) {
    this.fragment.setExitFormWithAlert(exit)
  }

  /**
   * The shared tooltip is dropped only when the activity is finishing or changing configuration. A
   * row that detaches during a rebuild leaves it open.
   */
  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    val activity = mActivity
    if (activity != null && (activity.isFinishing || activity.isChangingConfigurations)) {
      toolTipPopUpWindow?.dismiss()
      toolTipPopUpWindow = null
    }
  }

  /**
   * On a disabled row (not a section), the touch is taken from the children at ACTION_DOWN so they
   * never see it, and onTouchEvent handles it. The exception is a subform that has rows, whose
   * taps pass through so the rows can be viewed.
   */
  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    if (ev.action == MotionEvent.ACTION_DOWN) {
      if ((zcField != null)
        && (zcField.isDisabled) && (zcField.type != ZCFieldType.SECTION)
      ) {
        if (!(zcField.type == ZCFieldType.SUB_FORM)
          || ((zcField.type == ZCFieldType.SUB_FORM)
              && (zcField.getSubFormEntriesSize() == 0))
        ) {
          return true
        }
      }
    }
    return super.onInterceptTouchEvent(ev)
  }

  /**
   * The distance is returned in dp. For example, 30px of movement at density 3 is 10dp, under the
   * 15dp tap limit.
   */
  private fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
    val dx = x1 - x2
    val dy = (y1 - y2).toDouble()
    val distanceInPx = Math.sqrt((dx * dx + dy * dy)).toFloat()
    return pxToDp(distanceInPx)
  }

  private fun pxToDp(px: Float): Float {
    return px / resources.displayMetrics.density
  }


    var multiselectListViewAdapter: ChoiceListViewAdapterMultiselect?
        get() = null
        set(value) {}

    // A short tap on a disabled field clears the focused text input and shows a snackbar.
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // The same disabled-row condition as onInterceptTouchEvent, so only touches taken there
        // are handled here.
        if (zcField != null && zcField!!.isDisabled() && zcField!!.getType() !== ZCFieldType.SECTION && (zcField!!.getType() != ZCFieldType.SUB_FORM || zcField!!.getType() == ZCFieldType.SUB_FORM && zcField!!.getSubFormEntriesSize() == 0)) {

            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    // The press start is kept so ACTION_UP can tell a tap from a hold or a drag.
                    pressStartTime = System.currentTimeMillis()
                    pressedX = ev.x
                    pressedY = ev.y
                    return super.onTouchEvent(ev)
                }

                MotionEvent.ACTION_UP -> {
                    val pressDuration = System.currentTimeMillis() - pressStartTime
                    // A tap is under 1000 ms and under 15dp of movement. For example, a 200 ms
                    // press that moves 5dp counts. It clears focus from any text input, shows the
                    // fragment's snackbar and consumes the event. Longer or moved presses fall
                    // through to super.
                    if (pressDuration < MAX_CLICK_DURATION && distance(pressedX, pressedY, ev.x, ev.y) < MAX_CLICK_DISTANCE) {
                        val currentFocus = mActivity!!.currentFocus
                        val editText = if (currentFocus is ZCCustomEditText) currentFocus else null
                        if (editText != null) {
                            editText.clearFocus()
                        }
                        fragment?.showSnackbar(v)
                        return true
                    }
                }
            }
        }

        return super.onTouchEvent(ev)
    }

    abstract class ChoiceListViewAdapterMultiselect : BaseAdapter()

}
