/*
 * Once an access token has been fetched, starts a download of the URL through the download manager
 * delegate, names the file from the URL and can show a toast.
 */
package com.zoho.creator.ui.base

import android.app.Activity
import android.widget.Toast
import com.zoho.creator.framework.utils.URLPair

internal class DownloadCreatorFileCallback(private val urlPair: URLPair, private val context: Activity, private val showToastMsg: Boolean) : AccessTokenFetchTask.AccessTokenFetchCallback {
    override fun onTokenFetchStart() {
    }

    override fun onTokenFetchCompleted(accessToken: String) {
        val url = urlPair.toURLString()

        var fileName = ZCBaseUtilKt.getFileNameFromCreatorUrl(url, true)

        // When no name can be derived from the URL, the file is named from the current time in
        // milliseconds plus an ".unknown" suffix.
        if (fileName == null) {
            fileName = "${System.currentTimeMillis()}.unknown"
        }

        // The fetched token and the URL pair's headers are passed along with the download request.
        DownloadManagerDelegate.getInstance(context).downloadFile(url, fileName, accessToken, urlPair.headers)
        if (showToastMsg) {
            ZCToast.makeText(context, context.getString(R.string.photo_preview_message_downloading) + "...", Toast.LENGTH_SHORT).show()
        }
    }

}
