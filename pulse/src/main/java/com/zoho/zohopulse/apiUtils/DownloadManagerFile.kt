/*
 * downloadFile picks the target file on the caller's thread. It then runs the request on one
 * shared background thread, streams the body to disk, and reports the outcome with a toast on the
 * UI thread. A failed download deletes whatever was written. The companion supplies the download
 * and log folders.
 */
package com.zoho.zohopulse.apiUtils

import android.app.Activity
import android.content.Context
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.CommonUtilUI
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.flavourSpecific.IAMSDKUtils
import java.io.File
import java.util.concurrent.Executors
import okhttp3.OkHttpClient
import okhttp3.Request

/** Downloads a file from the server (with any extra request headers) into the app's download folder, which the Downloads screen lists. */
class DownloadManagerFile {
    @JvmOverloads
    fun downloadFile(id: String, url: String, activity: Activity, fileName: String, headers: Map<String, String> = emptyMap()) {
        // The folder is created first. An empty fileName saves under the id, and an existing file
        // of that name is overwritten.
        val target = File(downloadFolder(activity).apply { mkdirs() }, fileName.ifEmpty { id })
        // The executor has one thread, so downloads run one at a time in the order requested.
        EXECUTOR.execute {
            val done = try {
                val request = Request.Builder().url(url)
                    .addHeader("User-Agent", ApiUtils.getUserAgent())
                    .addHeader("Authorization", "Zoho-oauthtoken " + IAMSDKUtils(activity).getToken(activity))
                    .apply { headers.forEach { (name, value) -> addHeader(name, value) } }
                    .build()
                // use closes the response on every path, including the throw for a failed status.
                OkHttpClient().newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}")
                    // Reached only for a success code; any other status throws just above and
                    // lands in the catch.
                    target.outputStream().use { out -> response.body!!.byteStream().copyTo(out) }
                }
                true
            } catch (e: Exception) {
                PrintStackTrack.printStackTrack(e)
                // Removes the partial or empty file, so a failed download leaves nothing behind in
                // the folder.
                target.delete()
                false
            }
            activity.runOnUiThread {
                CommonUtilUI.showToast(activity.getString(if (done) R.string.download_complete else R.string.download_failed))
            }
        }
    }

    companion object {
        private val EXECUTOR = Executors.newSingleThreadExecutor()

        @JvmStatic
        fun downloadFolder(context: Context): File = File(context.getExternalFilesDir(null) ?: context.filesDir, "Downloads")

        @JvmStatic
        fun logFolder(context: Context): File = File(context.filesDir, "logs")
    }
}
