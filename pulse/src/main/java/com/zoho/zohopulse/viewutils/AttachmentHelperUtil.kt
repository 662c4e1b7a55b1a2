package com.zoho.zohopulse.viewutils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.File

object AttachmentHelperUtil {
    /** The file behind [uri]: a file link's own path, or a copy of the content in the cache. */
    @JvmStatic
    fun getPath(context: Context, uri: Uri): String {
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) return uri.path.orEmpty()
        val copy = File(context.cacheDir, "picked_" + (uri.lastPathSegment ?: "file").substringAfterLast('/'))
        context.contentResolver.openInputStream(uri)!!.use { input -> copy.outputStream().use { input.copyTo(it) } }
        return copy.absolutePath
    }
}
