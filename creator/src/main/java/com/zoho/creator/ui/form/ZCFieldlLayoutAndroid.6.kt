package com.zoho.creator.ui.form

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextView

class ZCFieldlLayoutAndroid : LinearLayout {
    private var recValue: ZCRecordValue?
    internal var mActivity: AppCompatActivity?
    private var isBitmapLoaderRunning: Boolean = false
    private val fragment: FormFragment
    private val zcField: ZCField
    private var isImageObtained: Boolean = false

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
        // "View photo" is offered only when no bitmap load is running; otherwise the list holds
        // just "remove photo".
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
        // The theme color is applied only when a current application is set.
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
            // Options are matched by label, not position, because "view photo" may be absent and
            // then "remove photo" sits at position 0.
            if (value == context.resources.getString(R.string.form_label_viewphoto)) {
                val intent = Intent(context, ImageViewerForFileUploadActivity::class.java)
                intent.putExtra("ZCFIELD_DISPLAY_NAME", zcField.displayName)
                intent.putExtra("IS_CANCEL_REQUIRED", false)
                // The tag must hold a Bitmap; a null or other tag makes this cast throw.
                val bitmap = previewLayoutAfterSelect.tag as Bitmap
                ZCBaseUtil.setUserObject("FORMACTIVITY", mActivity)
                ZCBaseUtil.setUserObject("CAMERA_FIELD", recValue)
                ZCBaseUtil.setUserObject("BITMAPIMAGE", bitmap)
                ZCFormUtil.previewImageFromThumb(mActivity!!, previewImageView, recValue, bitmap)
            } else if (value == context.resources.getString(R.string.form_label_removephoto)) {
                // Set before the user confirms, so it stays set even if the removal is cancelled.
                fragment.setExitFormWithAlert(true)
                val message = mActivity!!.getString(
                    R.string.do_you_want_to_remove_msg_with_dynamic_fieldName,
                    zcField.displayName!!.toLowerCase()
                )
                val removeDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(
                    mActivity!!, "", message,
                    mActivity!!.getString(R.string.ui_label_remove)
                )
                // The positive button's listener is set on the button itself, so
                // removeSelectedFile dismisses the dialog.
                ZCBaseUtil.getAlertDialogButton(removeDialog, DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                    removeSelectedFile(fieldValueBeforeSelect, previewLayoutAfterSelect, filePreviewTextView, removeDialog)
                }
            }
        }
        // The options dialog closes after any tap, even when the adapter is not the expected type.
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
        // Stays true after clearing, so the field still counts as changed.
        recValue!!.fileSelected = true
        recValue!!.fileValue = null
        recValue!!.value = ""
        recValue!!.fileValueId = ""
        // The file must be deleted before filePath is blanked on the next line, or the path is
        // lost.
        ZCFormUtil.deleteFileFromPath(recValue!!.filePath)
        recValue!!.filePath = ""
        recValue!!.orgFilePath = ""
        // Called last so listeners see the fully cleared record value.
        fragment.checkAndCallOnUserInput(zcField)
        dialog.dismiss()
    }

    private fun onSignatureFieldClick(mandatoryAlertView: LinearLayout, fieldValueEditText: ZCCustomEditText) {
        // Once a signature is held, tapping does nothing.
        if (recValue!!.fileValue == null) {
            requestFocus()
            if (mandatoryAlertView.visibility == View.VISIBLE) {
                mandatoryAlertView.visibility = View.GONE
                clearColorFiter(fieldValueEditText)
            }
            // The signature screen opens only after isImageObtained is set.
            if (isImageObtained) {
                ZCBaseUtil.setUserObject("SIGNATURERECVALUE", recValue)
                val intent = Intent(mActivity, SignatureFieldActivity::class.java)
                intent.putExtra("Tooltip_Type", zcField.descriptiontype)
                intent.putExtra("Tooltip_Message", zcField.descriptionMessage)
                intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                if (zcField.isSubformField) {
                    // Only subform fields register this view, keyed by field name so each field
                    // keeps its own.
                    ZCBaseUtil.setUserObject("SIGNATURE_FIELD_UI_OBJECT" + zcField.fieldName, this)
                }
                // Started from the fragment, so the result is delivered to the fragment.
                fragment.startActivityForResult(intent, 14)
            }
        }
    }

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
        fragment.setExitFormWithAlert(true)
        recValue!!.fileSelected = true
        signatureImageView.setImageBitmap(null)
        recValue!!.fileValue = null
        recValue!!.value = ""
        recValue!!.fileName = null
        recValue!!.fileValueId = ""
        // Delete before filePath is blanked; the upload thread is cleared only after the value
        // fields are reset.
        ZCFormUtil.deleteFileFromPath(recValue!!.filePath)
        recValue!!.filePath = ""
        recValue!!.orgFilePath = ""
        // Throws if the fragment has no loaded form.
        fragment.loadedForm!!.clearFileUploadThread(recValue!!.fileUploaderThreadId)
        fieldValueBeforeSelect.visibility = View.VISIBLE
        signatureContainerLayout.visibility = View.GONE
        dialog.dismiss()
        fragment.checkAndCallOnUserInput(recValue!!.field)
    }

    private fun onSubformFieldClick(mandatoryAlertView: LinearLayout, fieldValueEditText: ZCCustomEditText) {
        fragment.setExitFormWithAlert(true)
        requestFocus()
        if (mandatoryAlertView.visibility == View.VISIBLE) {
            mandatoryAlertView.visibility = View.GONE
            clearColorFiter(fieldValueEditText)
        }
        // The entry count is read once and used by every branch below.
        val subFormEntriesSize = zcField.subFormEntriesSize
        if (fragment.loadedForm != null) {
            // Keyed by the form's link name when a form is loaded, and by the bare key otherwise.
            ZCBaseUtil.setUserObject("BASESUBFORMFIELD" + fragment.loadedForm!!.componentLinkName, zcField)
        } else {
            ZCBaseUtil.setUserObject("BASESUBFORMFIELD", zcField)
        }
        ZCBaseUtil.setUserObject("LOADEDFORM", fragment.loadedForm)
        // Auto-save goes straight to a new entry form and never checks maximumRows.
        if (zcField.isAutoSaveEnabled) {
            fragment.writeLog("Subform Click", "Subform with deluge")
            val intent = Intent(context, FormActivity::class.java)
            intent.putExtra("isSubFormEntry", true)
            fragment.startActivityForResult(intent, 3)
        } else if (zcField.maximumRows != 0 && subFormEntriesSize >= zcField.maximumRows) {
            ZCBaseUtil.showAlertDialog(context, resources.getString(R.string.form_subform_maximumentries), "")
        } else if (subFormEntriesSize > 0) {
            fragment.writeLog("Subform Click", "Subform without deluge, subFormEntriesCount: $subFormEntriesSize")
            val intent = Intent(context, SUBFormRecordListingActivity::class.java)
            fragment.startActivityForResult(intent, 3)
        } else {
            fragment.writeLog("Subform Click", "Subform without deluge")
            val intent = Intent(context, FormActivity::class.java)
            intent.putExtra("isSubFormEntry", true)
            intent.putExtra("isFirstEntry", true)
            fragment.startActivityForResult(intent, 3)
        }
    }

}
