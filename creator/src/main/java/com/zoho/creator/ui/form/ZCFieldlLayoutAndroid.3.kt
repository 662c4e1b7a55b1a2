package com.zoho.creator.ui.form

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCUserInput
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.camera.utils.CameraUtil
import com.zoho.creator.ui.camera.utils.ImageFieldProperties
import java.util.Locale

/**
 * This is one form field's row. Tap handlers pass record and field state to other screens through
 * ZCBaseUtil user objects keyed by string.
 */
class ZCFieldlLayoutAndroid(context : Context, private val fragment : FormFragment, val zcField: ZCField, private val bottomSheetTag : String) : LinearLayout(context) {

    private var recValue: ZCRecordValue? = null
    var mActivity: AppCompatActivity? = null
    private var bottomSheetDialogFragment: BottomSheetDialogFragment? = null
    private var rootView: View? = null

    private fun onLatLngClick(latLngLayoutBackground: View, locationIconForLatLng: ZCCustomTextView, layout: ZCFieldlLayoutAndroid, fieldValueLatLng: ZCCustomTextView, view: View) {
        latLngLayoutBackground.requestFocus()
        if (locationIconForLatLng.visibility == VISIBLE) {
            // Both coordinates must be valid. recValue must be non-null here, or the forced unwrap
            // throws.
            if (ZCBaseUtil.isValidCoordinate(layout.recValue!!.latitude) && ZCBaseUtil.isValidCoordinate(layout.recValue!!.longitude)) {
                latLngLayoutBackground.isEnabled = false
                fieldValueLatLng.isEnabled = false
                if (layout.zcField.isSubformField) {
                    // In a subform, the key includes the field name, so each field's layout is
                    // stored under its own entry.
                    ZCBaseUtil.setUserObject("ADDRESS_FIELD_UI_OBJECT" + layout.zcField.fieldName, layout)
                }
                ZCBaseUtil.setUserObject("choiceValue", layout.recValue)
                ZCBaseUtil.setUserObject("ADDRESSFIELD", layout.zcField)
                val intent = Intent(layout.context, AdjustLocationForAddressActivity::class.java)
                // The result comes back to the fragment under request code 997.
                layout.fragment.startActivityForResult(intent, 997)

                // The row and text stay disabled for 300 ms after launching, so a quick second tap
                // cannot start the adjust-location screen twice.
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

    private fun onCountryClick(layout: ZCFieldlLayoutAndroid, mandatoryAlertViewCountry: LinearLayout, fieldValueEditTextCountry: ZCCustomEditText, view: View) {
        layout.requestFocus()
        // The keyboard is hidden before the bottom sheet opens, so it does not cover the list.
        if (layout.mActivity!!.currentFocus != null) {
            val inputManager = layout.mActivity!!.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(layout.mActivity!!.currentFocus!!.windowToken, 0)
        }
        // Opening the picker dismisses any mandatory-field warning and resets the field's
        // highlight.
        if (mandatoryAlertViewCountry.visibility == VISIBLE) {
            mandatoryAlertViewCountry.visibility = GONE
            layout.clearColorFiter(fieldValueEditTextCountry)
        }
        ZCBaseUtil.setUserObject("FORM_FRAGMENT_OBJ", layout.fragment)
        if (layout.zcField.isSubformField) {
            ZCBaseUtil.setUserObject("CHOICE_FIELD_UI_OBJECT" + layout.zcField.fieldName, layout)
        }
        ZCBaseUtil.setUserObject("choiceValue", layout.recValue)
        // A second sheet is not stacked while one is still showing. The user objects above are
        // still refreshed before this return.
        if (layout.bottomSheetDialogFragment != null) {
            if (layout.bottomSheetDialogFragment!!.isVisible) return
        }

        layout.bottomSheetDialogFragment = BottomSheetListFragment(layout.fragment, layout.recValue)
        layout.bottomSheetDialogFragment!!.show(layout.mActivity!!.supportFragmentManager, layout.bottomSheetTag)
    }


    private fun onRemoveArModelClick(layout: ZCFieldlLayoutAndroid, view: View) {
        // displayName must be non-null. It is lowercased with the device locale for the message.
        val message = layout.mActivity!!.getString(R.string.do_you_want_to_remove_msg_with_dynamic_fieldName, layout.zcField.displayName!!.lowercase(Locale.getDefault()))
        val dialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(layout.mActivity!!, "", message, layout.mActivity!!.getString(R.string.ui_label_remove))
        // Replacing the positive button's listener stops the dialog from closing on its own, so
        // the confirm handler must call dismiss itself.
        ZCBaseUtil.getAlertDialogButton(dialog, DialogInterface.BUTTON_POSITIVE).setOnClickListener { v ->
            onRemoveArModelConfirmed(layout, dialog, v)
        }
    }
    
    private fun onRemoveArModelConfirmed(layout: ZCFieldlLayoutAndroid, dialog: AlertDialog, v: View) {
        layout.recValue?.selectedARModel = null
        val modelThumbnailImageview = layout.rootView!!.findViewById<ImageView>(R.id.ar_model_thumbnail_imageview)
        // A resource id of 0 clears the thumbnail drawable.
        modelThumbnailImageview.setImageResource(0)
        layout.rootView!!.findViewById<ZCCustomTextView>(R.id.modelNameTextView).text = ""
        val fieldViewBeforeSelect = layout.rootView!!.findViewById<View>(R.id.fieldValueBeforeSelect)
        val fieldViewAfterSelect = layout.rootView!!.findViewById<View>(R.id.fieldValueAfterSelect)
        fieldViewAfterSelect.visibility = GONE
        fieldViewBeforeSelect.visibility = VISIBLE
        dialog.dismiss()
        // Field rules and the user-input handling are run again now that the AR model is cleared.
        layout.arFieldRulesAndOnUserInput(layout.zcField)
    }

    private fun onImageLinkClick(layout: ZCFieldlLayoutAndroid, mandatoryAlertView: LinearLayout, input: ZCUserInput?, imageLinkLayout: RelativeLayout, fieldValueBeforeSelectLayout: RelativeLayout, alpha: AlphaAnimation, linkValueEditText: ZCCustomEditText, view: View) {
        if (layout.zcField.isSubformField) {
            ZCBaseUtil.setUserObject("IMAGE_FIELD_UI_OBJECT" + layout.zcField.fieldName, layout)
        }
        // This changes the shared field model, so an annotationType of 1 stays 3 for every later
        // tap.
        if (layout.zcField.isAnnotate && layout.zcField.annotationType == 1) {
            layout.zcField.annotationType = 3
        }
        layout.requestFocus()
        // In a subform, the stored error state on the record value is also cleared, not just the
        // warning view.
        if (mandatoryAlertView.visibility == VISIBLE) {
            mandatoryAlertView.visibility = GONE
            if (layout.zcField.isSubformField) {
                layout.recValue!!.errorOccured = false
                layout.recValue!!.errorMessage = ""
            }
        }
        // A type 2 image field that disallows the gallery skips the chooser and opens the camera
        // directly. A null input always falls through to the chooser instead.
        if (layout.zcField.imageType == 2 && input != null && !input.isImageFromGalleryAllowed) {
            layout.fragment.setUserObject(layout.zcField.fieldName, layout.recValue)
            layout.fragment.setUserObject("CAMERA_FIELD", layout.recValue)
            val cameraIntent = CameraUtil.getCameraIntent(layout.mActivity, ImageFieldProperties().apply {
                fieldId = layout.zcField.fieldName
                defaultCamera = input.defaultCamera
                compDisplayName = layout.zcField.displayName
                isCameraSwitchEnabled = input.isCameraSwitchAllowed
                isImageFromGalleryEnabled = input.isImageFromGalleryAllowed
                isTimerEnabled = input.isTimerEnabled
            })

            // The intent is recorded with the same request code 24 that is passed to the launch
            // below.
            layout.fragment.storeCameraDetails(cameraIntent, 24)
            val mActivity = layout.mActivity!!
            ZCFormUtil.startActivityForResultAfterCameraStorageCheck(mActivity, layout.fragment, cameraIntent,
                24, 44)
        } else {
            val builder = AlertDialog.Builder(layout.mActivity!!)
            val inflater = layout.mActivity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val convertView = inflater.inflate(R.layout.alert_dialog_listview, null)
            builder.setView(convertView)
            val listView = convertView.findViewById<ListView>(R.id.alertDialogListview)
            if (layout.zcField.descriptiontype == 1) {
                val toolTipMessageTextView = convertView.findViewById<ZCCustomTextView>(R.id.ToolTipMessage)
                toolTipMessageTextView.visibility = VISIBLE
                toolTipMessageTextView.text = layout.zcField.descriptionMessage
            }

            // The chooser always lists "take photo" first. "Upload" appears only when the gallery
            // is allowed, and "link" only for imageType 3. Positions therefore shift: with the
            // gallery disallowed and imageType 3, the link option sits at index 1.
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
            // The theme colour is applied to Cancel only when a current application exists.
            if (ZOHOCreator.getCurrentApplication() != null) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ZCBaseUtil.getThemeColor(layout.context as Activity))
            }
            ZCBaseUtil.customizeTextInAlertDialog(dialog, layout.context as Activity)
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

    private fun onLinkRemoveClick(layout: ZCFieldlLayoutAndroid, linkValueEditText: ZCCustomEditText, imageLinkLayout: RelativeLayout, fieldValueBeforeSelectLayout: RelativeLayout, fieldValueEditText: ZCCustomEditText, view: View) {
        // This is set before either branch, so it stays set even if the removal dialog is
        // cancelled.
        layout.fragment.setExitFormWithAlert(true)
        // An empty link is cleared at once, with no confirmation. A non-empty link asks first. A
        // null text also takes the confirmation branch.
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

    private fun onLinkRemoveConfirmed(imageLinkLayout: RelativeLayout, fieldValueBeforeSelectLayout: RelativeLayout, fieldValueEditText: ZCCustomEditText, linkValueEditText: ZCCustomEditText, layout: ZCFieldlLayoutAndroid, dialog: AlertDialog, v: View) {
        imageLinkLayout.visibility = GONE
        fieldValueBeforeSelectLayout.clearAnimation()
        fieldValueBeforeSelectLayout.visibility = VISIBLE
        fieldValueEditText.isEnabled = true
        linkValueEditText.setText("")
        layout.recValue!!.value = ""
        // Dismissed before the user-input check runs, and the value is already cleared, so that
        // check sees an empty value.
        dialog.dismiss()
        layout.fragment.checkAndCallOnUserInput(layout.recValue!!.field)
    }
}
