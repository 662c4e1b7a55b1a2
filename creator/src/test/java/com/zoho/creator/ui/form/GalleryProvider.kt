package com.zoho.creator.ui.form

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File

/**
 * The device's media store as a picked gallery picture reaches the app: its uri answers the
 * picture file's path and name (its bytes are read through the test's content resolver).
 */
class GalleryProvider : ContentProvider() {
    companion object {
        val pictures = HashMap<Uri, File>()
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): MatrixCursor {
        val file = pictures.getValue(uri)
        val columns = projection ?: arrayOf(MediaStore.Images.Media.DATA, OpenableColumns.DISPLAY_NAME)
        return MatrixCursor(columns).apply {
            addRow(columns.map { if (it == MediaStore.Images.Media.DATA) file.path else if (it == OpenableColumns.DISPLAY_NAME) file.name else null })
        }
    }

    override fun getType(uri: Uri) = "image/jpeg"

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
