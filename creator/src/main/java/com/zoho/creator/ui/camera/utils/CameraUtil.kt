package com.zoho.creator.ui.camera.utils

import android.content.Context
import android.content.Intent
import android.os.Environment
import com.zoho.creator.ui.camera.CameraActivity
import com.zoho.creator.ui.camera.VideoRecordActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CameraUtil {

    /** Opens the camera screen for an image field; the photo's path comes back in the result. */
    @JvmStatic
    fun getCameraIntent(context: Context?, properties: ImageFieldProperties): Intent {
        return Intent(context, CameraActivity::class.java).putExtra("CameraFieldProperty", properties)
    }

    /** Opens the video recorder for a video field; the video's uri comes back in the result. */
    @JvmStatic
    fun getVideoRecorderIntent(context: Context?, properties: VideoFieldProperties): Intent {
        return Intent(context, VideoRecordActivity::class.java).putExtra("VideoFieldProperty", properties)
    }

    /** A new file for a photo, in the app's pictures folder. */
    @JvmStatic
    fun getOutputFile(context: Context): File? {
        val folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        folder.mkdirs()
        val name = "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date()) + ".jpg"
        return File(folder, name)
    }

    /** A new file for a video, in the app's movies folder. */
    @JvmStatic
    fun getVideoOutputFile(context: Context): File {
        val folder = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: context.filesDir
        folder.mkdirs()
        return File(folder, "VID_" + SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date()) + ".mp4")
    }
}
