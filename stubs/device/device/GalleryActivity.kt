// Stand-in for the device's photo gallery, the activity a phone has for ACTION_PICK of an image
// (Device registers it), and its media store (MediaStoreProvider, content://media): the gallery
// lists the pictures in the device's Pictures folder (Device.setUp puts there those of
// stubs/device/pictures, or of the folder named by the system property device.pictures), and a tap
// on one hands back RESULT_OK with its media-store uri, which answers the picture's path and name
// and opens it. The store's downloads are the files of the device's Download folder.
package device

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.widget.LinearLayout
import android.widget.TextView
import java.io.File
import java.net.URLConnection

class GalleryActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(Color.WHITE) }
        MediaStoreProvider.files(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).forEachIndexed { index, picture ->
            list.addView(TextView(this).apply {
                text = picture.name
                textSize = 20f
                setPadding(32, 32, 32, 32)
                setOnClickListener {
                    setResult(RESULT_OK, Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, index + 1L)))
                    finish()
                }
            })
        }
        setContentView(list)
    }
}

/** The media store: content://media/external/images/media/N (or .../downloads/N) is the Nth file, in name order, of its folder. */
class MediaStoreProvider : ContentProvider() {
    companion object {
        private fun isDownloads(uri: Uri) = uri.pathSegments.contains("downloads")

        private fun folderOf(uri: Uri): File =
            Environment.getExternalStoragePublicDirectory(if (isDownloads(uri)) Environment.DIRECTORY_DOWNLOADS else Environment.DIRECTORY_PICTURES)

        fun files(uri: Uri) = folderOf(uri).listFiles().orEmpty().sortedBy { it.name }
    }

    override fun onCreate() = true

    private fun fileOf(uri: Uri) = files(uri)[ContentUris.parseId(uri).toInt() - 1]

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): MatrixCursor {
        val file = fileOf(uri)
        val columns = projection ?: arrayOf(MediaStore.Images.Media.DATA, OpenableColumns.DISPLAY_NAME)
        return MatrixCursor(columns).apply {
            addRow(columns.map { if (it == MediaStore.Images.Media.DATA) file.path else if (it == OpenableColumns.DISPLAY_NAME) file.name else null })
        }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode))

    /** An item's type is its file's; a collection's is the directory type that a pick from it resolves to. */
    override fun getType(uri: Uri): String? = if (uri.lastPathSegment!!.toLongOrNull() != null) URLConnection.guessContentTypeFromName(fileOf(uri).name)
        else ContentResolver.CURSOR_DIR_BASE_TYPE + if (isDownloads(uri)) "/download" else "/image"

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val file = File(folderOf(uri).apply { mkdirs() }, values!!.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        file.createNewFile()
        return ContentUris.withAppendedId(uri, files(uri).indexOf(file) + 1L)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
