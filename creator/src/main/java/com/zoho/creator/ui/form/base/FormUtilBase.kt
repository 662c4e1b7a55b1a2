package com.zoho.creator.ui.form.base

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Build
import com.zoho.creator.ui.base.ZCBaseUtil
import java.io.File

/** File helpers shared by the form and the camera screens. */
object FormUtilBase {

    @JvmStatic
    fun isSDK29andAbove(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /** True for a path inside the app's own (internal) files. */
    @JvmStatic
    fun isInternalStorage(path: String): Boolean {
        val context = ZCBaseUtil.getApplicationContext() ?: return false
        val internalRoot = context.filesDir.parentFile?.absolutePath ?: context.filesDir.absolutePath
        return path.startsWith(internalRoot)
    }

    /** True when the file was there and is deleted. */
    @JvmStatic
    fun deleteFileFromPath(path: String?): Boolean {
        path ?: return false
        val file = File(path)
        return file.exists() && file.delete()
    }

    /** A frame of the video at [path], or null when it cannot be read. */
    @JvmStatic
    fun createVideoThumbnail(path: String): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            retriever.frameAtTime
        } catch (e: Exception) {
            null
        } finally {
            retriever.release()
        }
    }
}
