package com.zoho.creator.ui.report.base.detailview

import android.content.ContentValues
import android.os.Build
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import com.zoho.creator.ui.base.AppPermissionsUtil
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.interfaces.AppPermissionRequestCallback
import java.io.File

/** A record summary's device work: storage permission, and saving a downloaded file to Downloads. */
class LayoutBuilderHelper(private val activity: ZCBaseActivity, private val fragment: Fragment?) {

    /** True when the permission is held; otherwise it is asked for and [callback] is told. */
    fun checkAppPermission(permissionType: Int, requestCode: Int, showRationale: Boolean, isFromForm: Boolean, message: String?,
                           callback: PermissionCallback): Boolean {
        return AppPermissionsUtil.checkAppPermission(activity, fragment, permissionType, requestCode, showRationale, isFromForm, message,
            object : AppPermissionRequestCallback {
                override fun onPermissionGranted() = callback.updatePermissionUI(requestCode, true)
                override fun onPermissionRequestDenied() = callback.updatePermissionUI(requestCode, false)
            })
    }

    /** Copies a downloaded file into the device's Downloads. */
    fun addToDownloadsMediaStore(displayName: String, file: File) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return
        }
        val values = ContentValues()
        values.put(MediaStore.Downloads.DISPLAY_NAME, displayName)
        val uri = activity.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values) ?: return
        activity.contentResolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
    }
}
