/*
 * Builds one DownloadManager request per call: titled with the file name, notified while running
 * and when done, saved under the app's external Downloads folder, with an OAuth header and any
 * extra headers. getInstance returns a new delegate each call and keeps only the application
 * context.
 */
package com.zoho.creator.ui.base

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment

/** Hands file downloads to the system's download manager, with the user's token. */
class DownloadManagerDelegate private constructor(private val context: Context) {

    /** The id of the download, or -1 when the download manager refused it. */
    fun downloadFile(url: String, fileName: String, accessToken: String?, headers: Map<String, String>?): Long {
        // A missing download service also yields -1 instead of throwing.
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager? ?: return -1
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(fileName)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName)
        if (!accessToken.isNullOrEmpty()) {
            request.addRequestHeader("Authorization", "Zoho-oauthtoken $accessToken")
        }
        // Extra headers are appended after Authorization, so a caller's own Authorization header
        // becomes a second one.
        headers?.forEach { (key, value) -> request.addRequestHeader(key, value) }
        return try {
            manager.enqueue(request)
        } catch (e: IllegalArgumentException) {
            -1
        }
    }

    companion object {
        fun getInstance(context: Context): DownloadManagerDelegate = DownloadManagerDelegate(context.applicationContext)
    }
}
