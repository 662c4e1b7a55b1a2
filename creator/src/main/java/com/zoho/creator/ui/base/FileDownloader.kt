/*
 * Downloads one URL into a file on disk and reports to an optional listener. startDownload calls
 * onDownloadStarted on the caller's thread, copies the response on the IO dispatcher, then reports
 * the File or the exception on the main thread. Set the listener before startDownload; the work
 * runs in GlobalScope, so it is not cancelled with any screen.
 */
package com.zoho.creator.ui.base

import com.zoho.creator.framework.utils.ZOHOCreator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Downloads one file to [downloadLocation] (a folder), named after [fileName], with the user's token. */
class FileDownloader(private val downloadUrl: String, private val downloadLocation: String, private val fileName: String) {

    interface FileDownloadStatusListener {
        fun onDownloadStarted()

        fun onDownloadCompleted(file: File)

        fun onDownloadFailed(exception: Exception?)
    }

    private var listener: FileDownloadStatusListener? = null

    fun setFileDownloadStatusListener(listener: FileDownloadStatusListener): FileDownloader {
        this.listener = listener
        return this
    }

    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    fun startDownload() {
        listener?.onDownloadStarted()
        GlobalScope.launch(Dispatchers.Main) {
            val result = withContext(Dispatchers.IO) {
                try {
                    val folder = File(downloadLocation)
                    // The result of mkdirs is ignored; a folder that cannot be made shows up as a
                    // failed write below.
                    folder.mkdirs()
                    val target = File(folder, fileName)
                    val connection = URL(downloadUrl).openConnection() as HttpURLConnection
                    connection.setRequestProperty("User-Agent", ZOHOCreator.getUserAgentString())
                    ZOHOCreator.getZCOAuthHelper()?.getAccessToken()?.let {
                        connection.setRequestProperty("Authorization", "Zoho-oauthtoken $it")
                    }
                    // Both streams are closed even when the copy fails; an HTTP error status makes
                    // inputStream throw, which ends in onDownloadFailed.
                    connection.inputStream.use { input -> target.outputStream().use { input.copyTo(it) } }
                    target
                } catch (e: Exception) {
                    e
                }
            }
            // The IO block returns either the File or the caught Exception, so this cast holds.
            if (result is File) listener?.onDownloadCompleted(result) else listener?.onDownloadFailed(result as Exception)
        }
    }
}
