package com.zoho.creator.ui.form

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AppPermissionsUtil
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCToast
import com.zoho.creator.ui.camera.utils.CameraUtil
import com.zoho.creator.ui.camera.utils.VideoFieldProperties
import com.zoho.creator.ui.form.base.FormUtilBase
import java.io.File

class ZCFieldlLayoutAndroid(private val fragment: FormFragment, private val zcField: ZCField) : LinearLayout(fragment.context) {

    var mActivity: AppCompatActivity? = null
    private var recValue: ZCRecordValue? = null
    private var targetfilePath: String? = null

    // Video source chooser: position 0 picks a video from the gallery, any other position records one with the camera.
    private fun constructLayout_lambda_26_lambda_25(dialog: AlertDialog, paramAdapterView: AdapterView<*>, paramView: View, paramInt: Int, paramLong: Long) {
        if (paramInt == 0) {
            // The record value is published under a shared key before anything launches, so it is
            // already in place when the picker returns.
            ZCBaseUtil.setUserObject("VIDEO_FIELD_RECORD_VALUE_OBJ", recValue)
            val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            galleryIntent.setType("video/*")
            // Request code 31 is recorded before the permission check, which can return false and
            // leave the picker unstarted here.
            fragment.storeGalleryIntentDetails(galleryIntent, 31)
            val packageManager = context.packageManager
            val list = packageManager.queryIntentActivities(galleryIntent, 0)
            if (list.size > 0) {
                // The permission request code depends on the SDK level: 108 on API 29 and above,
                // 103 below.
                val requestCode = if (FormUtilBase.isSDK29andAbove()) 108 else 103
                if (AppPermissionsUtil.checkAppPermission(mActivity, fragment, requestCode, 50, true)) {
                    fragment.startActivityForResult(galleryIntent, 31)
                }
            } else {
                // No installed activity can handle the video pick, so the user gets an alert
                // instead of a failed launch.
                ZCBaseUtil.showAlertDialog(mActivity, resources.getString(R.string.form_message_noactionstoperform), "")
            }
        } else if (recValue!!.getFilePath().length == 0) {
            // Recording is skipped while a video compression is still running.
            if (!fragment.isVideoCompressionRunning()) {
                val cameraIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                // Availability is probed with the plain capture intent, but the intent actually
                // launched is the one built by CameraUtil.
                if (cameraIntent.resolveActivity(mActivity!!.packageManager) != null) {
                    ZCBaseUtil.setUserObject("VIDEO_FIELD_RECORD_VALUE_OBJ", recValue)
                    val videoRecorderIntent = CameraUtil.getVideoRecorderIntent(this.context, VideoFieldProperties().apply {
                        recordDuration = getZcField().getDuration()
                    })
                    fragment.storeCameraDetails(videoRecorderIntent, 30)
                    val requestCodeVideo = if (FormUtilBase.isSDK29andAbove()) 110 else 111
                    if (AppPermissionsUtil.checkAppPermission(mActivity, fragment, requestCodeVideo, 44, true)) {
                        fragment.startActivityForResult(videoRecorderIntent, 30)
                    }
                }
            }
        }

        // The dialog is dismissed on every branch, including when nothing was launched.
        dialog.dismiss()
    }

    /**
     * Tapping the preview and tapping the browse view both open the same video options.
     */
    private fun constructLayout_lambda_28(previewLayoutAfterSelect: RelativeLayout, fieldValueBeforeSelectLayout: RelativeLayout, videoFile: File, filePreviewView: View) {
        showVideoFieldOptions(previewLayoutAfterSelect, fieldValueBeforeSelectLayout, videoFile)
    }

    private fun constructLayout_lambda_30(previewLayoutAfterSelect: RelativeLayout, fieldValueBeforeSelectLayout: RelativeLayout, videoFile: File, browseVideoView: View) {
        showVideoFieldOptions(previewLayoutAfterSelect, fieldValueBeforeSelectLayout, videoFile)
    }

    // Opens the audio recorder when no audio has been recorded for the field yet.
    private fun constructLayout_lambda_31(mandatoryAlertView: LinearLayout, duration: Int, filePreviewView: View) {
        if (recValue!!.getFilePath().length == 0) {
            this.requestFocus()
            // Starting a recording hides the mandatory-field warning. For subform fields it also
            // clears the error kept on the record value.
            if (mandatoryAlertView.getVisibility() == View.VISIBLE) {
                mandatoryAlertView.setVisibility(View.GONE)
                if (zcField.isSubformField()) {
                    recValue!!.setErrorOccured(false)
                    recValue!!.setErrorMessage("")
                }
            }
            val recordIntent = Intent(context, AudioRecordActivity::class.java)
            recordIntent.putExtra("RECORD_DURATION", duration)
            recordIntent.putExtra("AUDIO_TITLE", zcField.getFieldName())
            recordIntent.putExtra("AUDIO_FIELD_ID", zcField.getFieldName())
            recordIntent.putExtra("Tooltip_Type", zcField.getDescriptiontype())
            recordIntent.putExtra("Tooltip_Message", zcField.getDescriptionMessage())
            if (zcField.isSubformField()) {
                recordIntent.putExtra("IS_AUTO_SAVE_ENABLED", fragment.getBaseSubFormField()!!.isAutoSaveEnabled())
            }
            // The name is the current millisecond count plus ".mp4". Two taps within the same
            // millisecond would produce the same name.
            val audioFileName: String = (System.currentTimeMillis()).toString() + ".mp4"
            val file: File? = ZCFormUtil.getOutputAudioFile(mActivity!!, audioFileName)
            if (file != null) {
                // targetfilePath is set only when the output file could be created. The
                // play/remove dialog below is shown only when it is non-null.
                targetfilePath = file.getPath()
                recordIntent.putExtra("AUDIO_TARGET_FILE", targetfilePath)
                recordIntent.putExtra("AUDIO_FILE_NAME", audioFileName)
                // The field and this layout are stored under keys suffixed with the field name, so
                // several audio fields on one form keep separate entries.
                ZCBaseUtil.setUserObject("AUDIO_FIELD_OBJECT" + zcField.getFieldName(), zcField)
                ZCBaseUtil.setUserObject("AUDIO_FIELD_LAYOUT" + zcField.getFieldName(), this)
                fragment.startActivityForResult(recordIntent, 53)
            } else {
                ZCToast.makeText(mActivity!!, resources.getString(R.string.form_error_failedtorecordaudio), Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Shows the play / remove options for a recorded audio file.
    private fun constructLayout_lambda_34(fieldValueBeforeSelect: RelativeLayout, playBackLayout: LinearLayout, playBackLayoutContainer: LinearLayout, view: View) {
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

        // Without a prepared recording path, the builder is never shown and no options appear.
        if (targetfilePath != null) {
            val customAlertDialog = builder.show()
            if (ZOHOCreator.getCurrentApplication() != null) {
                customAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ZCBaseUtil.getThemeColor(context as Activity))
            }


            ZCBaseUtil.customizeTextInAlertDialog(customAlertDialog, context as Activity)
            ZCBaseUtil.customizeTextInAlertDialog(customAlertDialog, context as Activity)

            // The item listener is attached after show() so it can be handed the live dialog to
            // dismiss.
            alertListView.setOnItemClickListener(AdapterView.OnItemClickListener { parent, itemView, position, id ->
                constructLayout_lambda_34_lambda_33(customAlertDialog, fieldValueBeforeSelect, playBackLayout, playBackLayoutContainer, parent, itemView, position, id)
            })

        }

    }

    // Removes the recorded audio file and resets the field.
    private fun constructLayout_lambda_34_lambda_33_lambda_32(fieldValueBeforeSelect: RelativeLayout, playBackLayout: LinearLayout, playBackLayoutContainer: LinearLayout, dialog: AlertDialog, view: View) {
        // The file is deleted before the path is cleared, because the path is read from the record
        // value itself.
        ZCFormUtil.deleteFileFromPath(recValue!!.getFilePath())
        recValue!!.setFileSelected(false)
        recValue!!.setFilePath("")
        recValue!!.setOrgFilePath("")
        recValue!!.setValue("")
        recValue!!.setFileValueId("")
        recValue!!.setFileName("")
        // Any upload still pending for the removed file is cancelled.
        fragment.getLoadedForm()!!.clearFileUploadThread(recValue!!.getFileUploaderThreadId())

        fieldValueBeforeSelect.setVisibility(View.VISIBLE)
        playBackLayout.setVisibility(View.GONE)
        playBackLayoutContainer.setVisibility(View.GONE)
        dialog.dismiss()
        // Listeners are notified only after the record value and views are fully reset.
        fragment.checkAndCallOnUserInput(recValue!!.getField())
    }

    // Opens the file picker when no file has been chosen yet.
    private fun constructLayout_lambda_35(mandatoryAlertView: LinearLayout, filePreviewView: View) {
        // The picker opens only while no file value is held.
        if (recValue!!.fileValue == null) {
            this.requestFocus()
            if (mandatoryAlertView.getVisibility() == View.VISIBLE) {
                mandatoryAlertView.setVisibility(View.GONE)
                if (zcField.isSubformField()) {
                    recValue!!.setErrorOccured(false)
                    recValue!!.setErrorMessage("")
                }
            }
            fragment.setUserObject("UPLOADFILE", recValue)
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.setType("*/*")
            if (zcField.isSubformField()) {
                // Only subform fields register this layout under a field-specific key.
                ZCBaseUtil.setUserObject("FILE_UPLOAD_UI_OBJECT" + zcField.getFieldName(), this@ZCFieldlLayoutAndroid)
            }
            fragment.storeFileUploadPickerIntent(intent, 15)
            // On API 29 and above the chooser opens without a permission check. Below that, it
            // waits for checkAppPermission with request code 103.
            if (FormUtilBase.isSDK29andAbove()) {
                fragment.startActivityForResult(Intent.createChooser(intent, mActivity!!.resources.getString(R.string.form_mediafield_message_pickafile)), 15)
            } else {
                if (AppPermissionsUtil.checkAppPermission(mActivity, fragment, 103, 51, true)) {
                    fragment.startActivityForResult(Intent.createChooser(intent, mActivity!!.resources.getString(R.string.form_mediafield_message_pickafile)), 15)
                }
            }
        }
    }

    // Asks for confirmation and then removes the chosen file from the field.
    private fun constructLayout_lambda_37(fieldValueBeforeSelect: RelativeLayout, previewLayoutAfterSelect: RelativeLayout, filePreviewTextView: ZCCustomTextView, filePreviewView: View) {
        // The display name is lowercased with the default locale. A null display name throws here.
        val alertDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(mActivity!!, "", mActivity!!.getString(R.string.do_you_want_to_remove_msg_with_dynamic_fieldName,
                zcField.getDisplayName()!!.toLowerCase()), mActivity!!.getString(R.string.ui_label_remove))
        val positiveButton = ZCBaseUtil.getAlertDialogButton(alertDialog, AlertDialog.BUTTON_POSITIVE)
        // The positive button's listener is replaced, so the dialog stays open until it is
        // dismissed explicitly at the end.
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
            // The file is deleted while its path is still set, and the path is cleared only
            // afterwards.
            ZCFormUtil.deleteFileFromPath(recValue!!.getFilePath())
            recValue!!.setFilePath("")
            recValue!!.setOrgFilePath("")
            fragment.checkAndCallOnUserInput(zcField)
            fragment.getLoadedForm()!!.clearFileUploadThread(recValue!!.getFileUploaderThreadId())
            alertDialog.dismiss()
        });
    }

}
