package com.zoho.creator.ui.form

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AppPermissionsUtil
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.form.base.FormUtilBase
import java.util.Locale

/**
 * This form field layout wires click handlers for image preview and removal and for video capture
 * or upload on a single field.
 */
class ZCFieldlLayoutAndroid : LinearLayout {

    private var isUpdateEnabled = false
    /**
     * This decides whether the view option appears in the image action dialog.
     */
    private var isImageObtained = false
    var mActivity: AppCompatActivity? = null
    private val fragment: FormFragment

    private var subformRecord: ZCRecord? = null
    /**
     * This is the record value this layout edits. Handlers dereference it with !!, so it must be
     * set before the field can be tapped.
     */
    private var recValue: ZCRecordValue? = null

    private val zcField: ZCField

    /**
     * Tapping the field text opens a list dialog of actions for an image already attached, with
     * view and remove options.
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

                // The view option is listed only when an image was obtained. Remove is always
                // listed, so the list is never empty.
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
                // show() builds and displays the dialog itself, so the result of create() above is
                // not used.
                val alertDialog: AlertDialog = builder.show()

                // The cancel button gets the theme colour only when a current application is set.
                // Otherwise it keeps the default colour.
                if (ZOHOCreator.getCurrentApplication() != null) {
                    val negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    negativeButton.setTextColor(ZCBaseUtil.getThemeColor(context as Activity))
                }

                ZCBaseUtil.customizeTextInAlertDialog(alertDialog, context as Activity)

                listView.setOnItemClickListener { arg0, arg1, arg2, arg3 ->
                    run {
                        // Items are matched by their localized label text, so the view, remove,
                        // upload and record labels must stay distinct strings.
                        if (arg0.adapter != null && arg0.adapter is AlertDialogListviewAdapter) {
                            val item = (arg0.adapter as AlertDialogListviewAdapter).getItem(arg2)!!
                            val itemString = (item as ValueAndIconPair).value
                            if (itemString == context.resources.getString(R.string.form_label_viewphoto)) {

                                val imageViewIntent =
                                    Intent(mActivity, ImageViewerForFileUploadActivity::class.java)

                                // The preview bitmap is kept in the preview layout's tag. Without
                                // it nothing can be shown, so an error alert appears instead.
                                if (previewLayoutAfterSelect.tag != null) {

                                    val bitmap = previewLayoutAfterSelect.tag as Bitmap

                                    // The activity, record value and bitmaps go through ZCBaseUtil
                                    // user objects, not intent extras. The opened screen has to
                                    // read them back under these same keys.
                                    ZCBaseUtil.setUserObject("FORMACTIVITY", mActivity)
                                    ZCBaseUtil.setUserObject("CAMERA_FIELD", recValue)

                                    // Annotation is reopened only when the record holds a file
                                    // value, the field allows annotation and its annotationType is
                                    // not 1. fileValue is cast to Bitmap, so any other type fails
                                    // here.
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

                                        // For subform rows the key is suffixed with the field
                                        // name, so the annotate result can find this row's layout
                                        // instead of another row's.
                                        if (zcField.isSubformField()) {
                                            ZCBaseUtil.setUserObject(
                                                "IMAGE_FIELD_UI_OBJECT" + zcField.fieldName,
                                                this@ZCFieldlLayoutAndroid
                                            )
                                        }
                                        fragment.startActivityForResult(
                                            imageAnnotateIntent,
                                            12
                                        )
                                        // Returning early skips the shared dismiss at the end of
                                        // the handler, so the dialog is dismissed only once on
                                        // this path.
                                        alertDialog.dismiss()
                                        return@setOnItemClickListener
                                    } else {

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

                                // This is set as soon as Remove is picked, before the user answers
                                // the confirmation below.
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
                                // Setting the listener on the button itself replaces the dialog's
                                // automatic dismissal. The dialog then closes only through the
                                // explicit dismiss below.
                                removeImageOKButton.setOnClickListener {
                                    recValue!!.fileName = null
                                    recValue!!.fileValue = null
                                    recValue!!.fileValueId = ""
                                    recValue!!.value = ""

                                    recValue!!.setAnnotateJson("", "")
                                    // The file is deleted while filePath still holds the path.
                                    // Clearing filePath first would leave the file on disk.
                                    ZCFormUtil.deleteFileFromPath(recValue!!.filePath)
                                    recValue!!.filePath = ""
                                    recValue!!.orgFilePath = ""
                                    // An annotation type of 1 is changed to 3 once the image is
                                    // gone. Other types are left unchanged.
                                    if (zcField.isAnnotate() && zcField.annotationType == 1) {
                                        zcField.annotationType = 3
                                    }

                                    // Dependent Zia fields lose their values and are flagged for
                                    // rebuild, so they don't keep results derived from the removed
                                    // image.
                                    if (zcField.isHasZiaField()) {
                                        for (zcZiaField in zcField.getBaseZiaFields()) {
                                            zcZiaField.getRecordValue()!!.value = ""
                                            zcZiaField.setRebuildRequired(true)
                                        }
                                    }
                                    previewLayoutAfterSelect.visibility = View.GONE
                                    fieldValueBeforeSelectLayout.visibility = View.VISIBLE
                                    // This cancels any upload still running for the removed file.
                                    // It assumes the fragment has a loaded form.
                                    fragment.loadedForm!!.clearFileUploadThread(recValue!!.fileUploaderThreadId)
                                    removeImageDialog.dismiss()
                                    // The fragment is told about the change only after all file
                                    // state is cleared.
                                    fragment.checkAndCallOnUserInput(recValue!!.field)
                                }
                                // This runs when Remove is picked, whether or not the removal is
                                // then confirmed.
                                recValue!!.isFileSelected = true
                            }
                        }
                        // The list dialog closes after any pick, including one that matches no
                        // label.
                        alertDialog.dismiss()
                    }
                }
            }
        }
    }

    /**
     * Tapping a video field clears its mandatory error and, for subform rows, registers this row.
     * It then offers upload or record when gallery use is allowed, and otherwise starts recording
     * directly.
     */
    private fun constructLayout(
        fieldText: TextView,
        mandatoryAlertView: LinearLayout
    ) {

        fieldText.setOnClickListener { view ->
            run {
                requestFocus()
                // The visible mandatory alert is cleared first. Subform rows also reset the
                // record's error flag and message, since their error state lives on the record
                // value.
                if (mandatoryAlertView.visibility == View.VISIBLE) {
                    mandatoryAlertView.visibility = View.GONE
                    if (zcField.isSubformField) {
                        recValue!!.isErrorOccured = false
                        recValue!!.errorMessage = ""
                    }
                }
                // Keys carry the field name so each subform row's video result reaches its own
                // layout and record.
                if (zcField.isSubformField) {
                    ZCBaseUtil.setUserObject(
                        "VIDEO_FIELD_UI_OBJECT" + zcField.fieldName,
                        this@ZCFieldlLayoutAndroid
                    )
                    ZCBaseUtil.setUserObject(
                        "VIDEO_FIELD_SUBFORM_RECORD_OBJECT" + zcField.fieldName,
                        subformRecord
                    )
                }

                if (zcField.isAllowFromGallery) {

                    val builder = AlertDialog.Builder(
                        mActivity!!
                    )

                    val inflater =
                        mActivity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val dialogLayout = inflater.inflate(R.layout.alert_dialog_listview, null)

                    builder.setView(dialogLayout)

                    // Description type 1 shows the field's description as a tooltip inside the
                    // dialog.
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

                    listView.setOnItemClickListener { arg0, arg1, arg2, arg3 ->
                        run {
                            if (arg0.adapter != null && arg0.adapter is AlertDialogListviewAdapter) {
                                val item = (arg0.adapter as AlertDialogListviewAdapter).getItem(arg2)!!
                                val itemString = (item as ValueAndIconPair).value
                                if (itemString == context.resources.getString(R.string.form_label_uploadvideo)) {
                                    fragment.openVideoGalleryFolder()
                                } else if (itemString == context.resources.getString(R.string.form_label_recordvideo)) {
                                    // The capture app reads EXTRA_DURATION_LIMIT in seconds, so
                                    // the field duration is passed through unchanged.
                                    val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                                    intent.putExtra(
                                        MediaStore.EXTRA_DURATION_LIMIT,
                                        zcField.getDuration()
                                    )

                                    // Camera details are stored with request code 30 before the
                                    // intent is checked, and again below once it resolves.
                                    fragment.storeCameraDetails(
                                        intent,
                                        30
                                    )
                                    // If no app resolves the capture intent, nothing happens and
                                    // no message is shown. The "no actions" alert appears only
                                    // when resolution succeeds but the query returns an empty
                                    // list.
                                    if (intent.resolveActivity(mActivity!!.packageManager) != null) {

                                        ZCBaseUtil.setUserObject(
                                            "VIDEO_FIELD_RECORD_VALUE_OBJ",
                                            recValue
                                        )
                                        fragment.storeCameraDetails(
                                            intent,
                                            30
                                        )
                                        val activities =
                                            context.getPackageManager().queryIntentActivities(
                                                intent,
                                                0
                                            ) as List<ResolveInfo>
                                        val isIntentSafe = activities.size > 0
                                        if (isIntentSafe) {
                                            // The permission request code differs from Android 10 on
                                            val checkCommand = if (FormUtilBase.isSDK29andAbove()) {
                                                109
                                            } else {
                                                100
                                            }

                                            val isPermissionAvailable =
                                                AppPermissionsUtil.checkAppPermission(
                                                    mActivity,
                                                    fragment,
                                                    checkCommand,
                                                    44,
                                                    true
                                                )

                                            // When permission is not yet granted, recording is not
                                            // started here, and the tap has to be repeated after
                                            // the grant. Results reach the fragment under request
                                            // code 30.
                                            if (isPermissionAvailable) {
                                                fragment.startActivityForResult(
                                                    intent,
                                                    30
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
                            // The list dialog is dismissed after any pick, including one that
                            // fails the permission check.
                            alertDialog.dismiss()
                        }
                    }

                } else if (recValue!!.filePath.length == 0 && !fragment.isVideoCompressionRunning) {

                    val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, zcField.getDuration())

                    fragment.storeCameraDetails(intent, 30)
                    if (intent.resolveActivity(mActivity!!.packageManager) != null) {

                        ZCBaseUtil.setUserObject("VIDEO_FIELD_RECORD_VALUE_OBJ", recValue)
                        fragment.storeCameraDetails(
                            intent,
                            30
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

                            if (isPermissionAvailable) {
                                fragment.startActivityForResult(
                                    intent,
                                    30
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

}
