package com.zoho.creator.ui.form

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.form.base.FormUtilBase

import java.io.File
import java.util.ArrayList
import java.util.Locale

class ZCFieldlLayoutAndroid(
  context: Context,
  private val zcField: ZCField,
  private val fragment: FormFragment
) : LinearLayout(context) {

  private var recValue: ZCRecordValue? = null
  internal var mActivity: AppCompatActivity? = null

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

  private fun getDateFieldLeftDrawable(): FontIconDrawable {
    var leftDateDrawable = FontIconDrawable(
      mActivity!!,
      mActivity!!.getString(R.string.icon_date),
      14,
      mActivity!!.resources.getColor(R.color.form_date_field_icon_color)
    )
    // Padding is 12 × scale px, truncated; with scale 2.0 that gives 24.
    leftDateDrawable.setPadding(0, 0, (12 * scale).toInt(), 0)
    return leftDateDrawable
  }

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
   * Requires recValue to be non-null; shows the player layout and hides the placeholder.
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

  private fun showVideoFieldOptions(
    llVideoPlayerMainLayout: View,
    llPlaceholderMainLayout: View,
    file: File
  ) {
    // Needs mActivity set; the cast to Activity below also needs this view's context to be an
    // Activity.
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
    // The cancel button takes the theme color only when a current application exists.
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

          // Internal-storage files always go through the FileProvider, whatever the API level,
          // with read permission granted to the receiving app.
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
              // Below API 24 the raw file URI is passed, so the file is made readable for the
              // external player.
              file.setReadable(true)
              intent.setDataAndType(Uri.fromFile(file), "video/*")
            }
          }

          // Verify that the intent will resolve to an activity.
          val packageManager = mActivity!!.packageManager
          // Starting an intent that nothing resolves throws ActivityNotFoundException; an alert is
          // shown instead.
          val list = packageManager.queryIntentActivities(intent, 0)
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
              // Deletes the file, then clears every path, name and value reference in the record
              // before notifying the form of the change.
              ZCFormUtil.deleteFileFromPath(recValue!!.filePath)
              recValue!!.fileName = null
              recValue!!.isFileSelected = true
              recValue!!.filePath = ""
              recValue!!.orgFilePath = ""
              recValue!!.fileValue = null
              recValue!!.fileValueId = ""
              recValue!!.value = ""
              fragment.checkAndCallOnUserInput(recValue!!.field)
              // Queued compression jobs are matched to this field by field link name, and each
              // match is stopped.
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
      // Runs after any item click, so the options dialog always closes; the remove confirmation is
      // a separate dialog.
      alert.dismiss()
    }
  }

  fun setBitmapLoaderRunning(running: Boolean) {
    this.isBitmapLoaderRunning = running
  }

  private var isBitmapLoaderRunning = false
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
   * Fallback order: default country if it is in the allowed list (case-insensitive), else the
   * first allowed country; with no allowed list the default is used as is.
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
          country = ZCFormUtil.getCountryFromRegionCode(zcField.allowedCountries.get(0))
        }
      } else {
        country = ZCFormUtil.getCountryFromRegionCode(
          zcField.defaultCountry
        )
      }
    } else {
      // With no default country, the first allowed country wins over anything from the device.
      if (zcField.allowedCountries.size > 0) {
        country = ZCFormUtil.getCountryFromRegionCode(zcField.allowedCountries.get(0))
      } else {
        // Device fallback order: network country, then configuration locale, then device locale;
        // an empty value moves to the next source.
        var deviceRegionIso =
          (mActivity!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkCountryIso
        if (TextUtils.isEmpty(deviceRegionIso)) {
          deviceRegionIso = context.resources.configuration.locale.country
          if (TextUtils.isEmpty(deviceRegionIso)) {
            deviceRegionIso = ZOHOCreator.getDeviceLocale().country
          }
        }
        country = ZCFormUtil.getCountryFromRegionCode(deviceRegionIso)
        // An unknown region code ends at the first entry of ZCCountries.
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

  private var scale: Float = 0f

  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    if (ev.action == MotionEvent.ACTION_DOWN) {
      // On ACTION_DOWN, returning true takes the whole gesture from the children, so a disabled
      // field ignores touches. Sections are never blocked.
      if ((zcField != null)
        && (zcField.isDisabled) && (zcField.type != ZCFieldType.SECTION)
      ) {
        // A disabled subform is blocked only when it has no entries; with one or more entries its
        // children still get touches.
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
   * Euclidean distance converted to dp: points 30 px apart in x and 40 px in y are 50 px apart, or
   * 25 dp at density 2.0.
   */
  private fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
    val dx = x1 - x2
    val dy = (y1 - y2).toDouble()
    val distanceInPx = Math.sqrt((dx * dx + dy * dy)).toFloat()
    val dx1 = pxToDp(distanceInPx)
    return dx1
  }

  private fun pxToDp(px: Float): Float {
    // Divides by display density; 48 px at density 3.0 gives 16 dp.
    return px / resources.displayMetrics.density
  }

}
