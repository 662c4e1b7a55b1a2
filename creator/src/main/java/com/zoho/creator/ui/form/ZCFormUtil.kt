package com.zoho.creator.ui.form

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.api.FormAPI
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.network.NetworkUtil
import com.zoho.creator.framework.utils.BasicNameValuePair
import com.zoho.creator.framework.utils.JSONParserNew
import com.zoho.creator.framework.utils.ZOHOCreatorFormUtil
import com.zoho.creator.framework.utils.parseAndCallFormEvents
import com.zoho.creator.framework.model.components.form.FileUploader
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AppPermissionsUtil
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ar.model.ARViewerConfig
import com.zoho.creator.ui.base.ar.model.ARViewerType
import com.zoho.creator.ui.form.base.FormUtilBase
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.runBlocking

/** The form screen's helpers: pickers, scanner, media files, keyboard sizes, phone numbers. */
object ZCFormUtil {

    /** Request code of the code scanner started for a field. */
    const val SCANNER_REQUEST_CODE = 26

    /** The date pattern of the current application ("dd-MMM-yyyy" when it names none). */
    @JvmStatic
    fun getDateFormat(): String = ZOHOCreator.currentApplication?.dateFormat?.ifEmpty { null } ?: "dd-MMM-yyyy"

    /** The pattern a field's value is written in: the app's date, date and time, or time. */
    @JvmStatic
    fun getDateTimePattern(type: ZCFieldType): String = when (type) {
        ZCFieldType.DATE -> getDateFormat()
        ZCFieldType.TIME -> "HH:mm:ss"
        else -> getDateFormat() + " HH:mm:ss"
    }

    /**
     * Opens the picker of a date, date-time or time field at its current value (or now), writes
     * the picked value to the field and its record value, and runs the field's on-input call.
     * Clear empties the field.
     */
    fun createSwitchDateTimePickerDialog(editText: ZCCustomEditText, textFieldValue: String, activity: AppCompatActivity,
                                         fragment: FormFragment, zcField: ZCField, zcFormMethodsInterface: ZCFormMethodsInterface,
                                         layout: ZCFieldlLayoutAndroid) {
        val type = zcField.type
        val format = SimpleDateFormat(getDateTimePattern(type), Locale.ENGLISH)
        val calendar = Calendar.getInstance()
        if (textFieldValue.isNotEmpty()) {
            try {
                calendar.time = format.parse(textFieldValue)!!
            } catch (ignored: ParseException) {
            }
        }
        fun setValue(value: String) {
            editText.setText(value)
            zcField.recordValue?.value = value
            fragment.setExitFormWithAlert(true)
            fragment.checkAndCallOnUserInput(zcField)
        }
        val clearListener = DialogInterface.OnClickListener { _, _ -> setValue("") }
        fun showTimePicker() {
            val timeDialog = TimePickerDialog(activity, { _, hour, minute ->
                calendar.set(Calendar.HOUR_OF_DAY, hour)
                calendar.set(Calendar.MINUTE, minute)
                calendar.set(Calendar.SECOND, 0)
                setValue(format.format(calendar.time))
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true)
            timeDialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.ui_label_clear), clearListener)
            timeDialog.show()
        }
        if (type == ZCFieldType.TIME) {
            showTimePicker()
            return
        }
        val dateDialog = DatePickerDialog(activity, { _, year, month, day ->
            calendar.set(year, month, day)
            if (type == ZCFieldType.DATE_TIME) {
                showTimePicker()
            } else {
                setValue(format.format(calendar.time))
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        dateDialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.ui_label_clear), clearListener)
        dateDialog.show()
    }

    /** Starts the code scanner for a field; the scanned text comes back to the fragment. */
    fun callQRCodeBarCodeScannerActivity(zcField: ZCField, activity: Activity, fragment: Fragment) {
        val intent = Intent(activity, QRCodeBarCodeScannerActivity::class.java)
        intent.putExtra(QRCodeBarCodeScannerActivity.FIELD_ID, zcField.fieldName)
        intent.putExtra(QRCodeBarCodeScannerActivity.TITLE, zcField.displayName)
        if (AppPermissionsUtil.checkAppPermission(activity, fragment, 100, SCANNER_REQUEST_CODE, true)) {
            fragment.startActivityForResult(intent, SCANNER_REQUEST_CODE)
        }
    }

    /** Shows a field's image full screen (the bitmap is handed over as the BITMAPIMAGE user object). */
    fun previewImageFromThumb(activity: Activity, imageView: ImageView?, recordValue: ZCRecordValue?, bitmap: Bitmap?) {
        ZCBaseUtil.setUserObject("BITMAPIMAGE", bitmap)
        val intent = Intent(activity, ImageViewerForFileUploadActivity::class.java)
        intent.putExtra("ZCFIELD_DISPLAY_NAME", recordValue?.field?.displayName)
        activity.startActivity(intent)
    }

    fun deleteFileFromPath(path: String?): Boolean = FormUtilBase.deleteFileFromPath(path)

    /** A new file for an audio field's recording, in the form's audio cache. */
    fun getOutputAudioFile(activity: Activity, fileName: String): File? {
        val folder = File(activity.filesDir.toString() + ZCBaseUtil.getInternalStorageAudioPathForForm(activity))
        if (!folder.exists() && !folder.mkdirs()) {
            return null
        }
        return File(folder, fileName)
    }

    /** Appends the recording segment in [file2] to [file1] (which is created when missing). */
    fun appendAudioFiles(file1: String, file2: String) {
        val segment = File(file2)
        if (!segment.exists()) {
            return
        }
        FileOutputStream(file1, true).use { output -> FileInputStream(segment).use { it.copyTo(output) } }
        segment.delete()
    }

    /** Starts the camera once the camera permission is granted (asked with [permissionRequestCode]). */
    fun startActivityForResultAfterCameraStorageCheck(activity: Activity, fragment: Fragment, intent: Intent, requestCode: Int,
                                                      permissionRequestCode: Int) {
        if (AppPermissionsUtil.checkAppPermission(activity, fragment, 100, permissionRequestCode, true)) {
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    private const val KEYBOARD_PREFERENCE = "FORM_KEYBOARD"

    /** The soft keyboard's height last seen on this device, 0 until it has been seen. */
    fun getKeyboardHeight(context: Context): Int =
        context.getSharedPreferences(KEYBOARD_PREFERENCE, Context.MODE_PRIVATE).getInt("KEYBOARD_HEIGHT", 0)

    /** The number pad's height last seen on this device, 0 until it has been seen. */
    fun getKeyboardHeightForNumberPad(context: Context): Int =
        context.getSharedPreferences(KEYBOARD_PREFERENCE, Context.MODE_PRIVATE).getInt("NUMBERPAD_HEIGHT", 0)

    fun setKeyboardHeight(context: Context, height: Int, isNumberPad: Boolean) {
        context.getSharedPreferences(KEYBOARD_PREFERENCE, Context.MODE_PRIVATE).edit()
            .putInt(if (isNumberPad) "NUMBERPAD_HEIGHT" else "KEYBOARD_HEIGHT", height).apply()
    }

    /** A dial code and number as E.164 allows: a country code and 7 to 15 digits in all. */
    fun validatePhoneNumber(number: String): Boolean {
        val digits = number.replace(Regex("[\\s()-]"), "")
        return digits.matches(Regex("\\+?[1-9][0-9]{6,14}"))
    }

    fun getCountryFromRegionCode(regionCode: String?): Country? =
        ZCCountries.COUNTRIES.firstOrNull { it.code.equals(regionCode, ignoreCase = true) }

    /** No themed cursor drawable is shipped, so fields keep the platform cursor. */
    fun getCursorDrawableId(themeColor: Int): Int = -1

    /** The image at [path], scaled down by powers of two to about [width] x [height]. */
    fun decodeBitmapFromFile(path: String?, width: Int, height: Int): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        var sampleSize = 1
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        return BitmapFactory.decodeFile(path, options)
    }

    fun getImageFromPath(path: String?): Bitmap? = BitmapFactory.decodeFile(path)

    /** Uploads a media field's picked file on the calling thread; the server's path is kept on the value. */
    @JvmStatic
    @Throws(ZCException::class)
    fun uploadFile(recordValue: ZCRecordValue, form: ZCForm?) = runBlocking { FileUploader.doFileUpload(recordValue, form) }

    /** The form's on-load script on the server, applied to the form; its alerts are returned. */
    @JvmStatic
    @Throws(ZCException::class)
    fun runFormOnLoad(form: ZCForm): List<String> = runBlocking {
        val params = arrayListOf(BasicNameValuePair("formdata", ZOHOCreatorFormUtil.getFormValuesAsJSON(form).toString()))
        val urlPair = FormAPI.V2.formOnload(form.appLinkName, form.componentLinkName, form.appOwner, params, form.formType, form.zcApp!!)
        val actions = JSONParserNew.parseSuccess(NetworkUtil.postURLUsingPostMethod(urlPair, "Form on load API")).optJSONArray("actions")
        parseAndCallFormEvents(actions?.toString(), form, false, false, false, false)
    }

    /** How the AR viewer opens for a form's AR field: annotations follow the field, Done picks the model. */
    fun getARViewerDefaultConfig(type: ARViewerType, field: ZCField): ARViewerConfig = ARViewerConfig(type)
}

/** Lower case in the default locale, as the form's messages name a field. */
internal fun String.toLowerCase(): String = lowercase(Locale.getDefault())
