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

class ZCFieldlLayoutAndroid private constructor(val fragment: FormFragment, val zcField: ZCField, val formLayoutType: Int) : LinearLayout(fragment.context) {

    companion object {
        /**
         * Shared by every instance of this class, so only one tooltip popup is held at a time
         * across all fields.
         */
        private var toolTipPopUpWindow: PopupWindow? = null
    }

    var fieldLinearlayout: View? = null
    var v: View? = null
    val bottomSheetTag = "BottomSheetTag"
    private var fragmentContext: Context? = fragment.context;
    private var zcFormMethodInterface: ZCFormMethodsInterface? = fragment

    var isFileExist: Boolean = false
    var targetfilePath: String? = null
    private var isUpdateEnabled: Boolean = true
    private val MAX_CLICK_DURATION = 1000
    private val MAX_CLICK_DISTANCE = 15
    private var pressStartTime: Long = 0
    private var pressedX: Float = 0.toFloat()
    private var pressedY: Float = 0.toFloat()
    var isLongPress: Boolean = false
    var recValue: ZCRecordValue? = null
    var multiselectAlertDialog: AlertDialog? = null
    var bottomSheetDialogFragment: BottomSheetDialogFragment? = null
    var multiselectChoicePopUpWindow: PopupWindow? = null
    var isMultiselectPopupVisible: Boolean = false
    var recordcompleted = false
    /**
     * Construction requires the fragment to be attached to an AppCompatActivity; another context
     * type fails this cast, and a null context fails at defaultDisplay below.
     */
    internal var mActivity: AppCompatActivity? = fragment.context as AppCompatActivity?
    private var isBitmapLoaderRunning: Boolean = false
    private var isManualEntryEnabled: Boolean = false
    var subFormRecord: ZCRecord? = null
    /**
     * Only sub-form fields get a record list; for every other field type it stays null.
     */
    private var subFormRecordsObjectList: MutableList<ZCRecord>? = if (zcField.type == ZCFieldType.SUB_FORM) ArrayList() else null
    private var isNewChoiceField: Boolean = true
    private var scale: Float = context.resources.displayMetrics.density
    var defaultDisplay: Display? = mActivity!!.windowManager.defaultDisplay
    var appTheme = -1
    var cursorDrawableId = -1

    private val formCardRightLeftMargin: Int = 18
    var isImageObtained: Boolean = true
    val inlineChoiceMaxCount = 10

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
        if (parent.adapter != null && parent.adapter is AlertDialogListviewAdapter) {
            val adapter = parent.adapter as AlertDialogListviewAdapter
            val item = adapter.getItem(position)
            val value = (item!! as ValueAndIconPair).value
            if (value == context.resources.getString(R.string.form_label_playaudio)) {
                val uri = Uri.parse(targetfilePath)
                val intent = Intent("android.intent.action.VIEW")
                // The text after the last dot is treated as the extension, e.g. "/a/rec.m4a" gives
                // "m4a". A path with no dot yields the whole path.
                val parts = Regex("\\.").split(targetfilePath!!, 0).toTypedArray()
                val extension: String? = parts[parts.size - 1]
                val mimeType = if (extension != null) {
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                } else {
                    null
                }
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
                // If no installed app can handle the intent, the built-in audio player is used
                // instead.
                val list: List<ResolveInfo> = context.packageManager.queryIntentActivities(intent, 0)
                if (list.size > 0) {
                    mActivity!!.startActivity(intent)
                } else {
                    ZCBaseUtil.getCustomAudioPlayer(targetfilePath, mActivity)
                }
            } else if (value == context.resources.getString(R.string.form_label_removeaudio)) {
                fragment.setExitFormWithAlert(true)
                // The field's display name must be non-null here. It is lowercased using the
                // default locale.
                val message = mActivity!!.getString(
                    R.string.do_you_want_to_remove_msg_with_dynamic_fieldName,
                    zcField.displayName!!.toLowerCase()
                )
                val removeDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(
                    mActivity!!, "", message, mActivity!!.getString(R.string.ui_label_remove)
                )
                // -1 is DialogInterface.BUTTON_POSITIVE, the "remove" button.
                ZCBaseUtil.getAlertDialogButton(removeDialog, -1).setOnClickListener { button ->
                    onRemoveAudioConfirmed(fieldValueBeforeSelect, playBackLayout, playBackLayoutContainer, removeDialog, button)
                }
            }
        }
        // The options dialog closes after any click, even when the adapter is not the expected
        // type.
        dialog.dismiss()
    }

    /**
     * True only for tel:, mailto:, geo: or maps: links; the prefix check is case-sensitive, and
     * null or empty input gives false.
     */
    private fun isClickToOptionsUrl(url: String?): Boolean {
        fun String?.isNullOrEmpty(): Boolean {
            return this == null || this.length == 0
        }

        if (url.isNullOrEmpty()) {
            return false
        }
        // Strips characters up to ' ' (spaces and control characters) from both ends, like
        // String.trim. For example, "  tel:123\n" becomes "tel:123", and an all-blank string
        // becomes "".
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

}
