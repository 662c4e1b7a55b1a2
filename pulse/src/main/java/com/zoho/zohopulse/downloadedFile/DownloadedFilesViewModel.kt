/*
 * Reads one folder's files, newest first, into LiveData that the list screen observes, with flags
 * for the empty, failed and back-pressed states. The screen's adapter is created here and keeps a
 * reference to this view model.
 */
package com.zoho.zohopulse.downloadedFile

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zoho.zohopulse.apiUtils.DownloadManagerFile
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import java.io.File

/** The files of the download (or log) folder, newest first, and the list screen's states. */
class DownloadedFilesViewModel : ViewModel() {
    val downloadedFileModel = MutableLiveData<List<File>>()
    val adapter = DownloadedFilesListAdapter(this)
    val somethingWentWrongError = MutableLiveData<Boolean>()
    val noFilesFound = MutableLiveData<Boolean>()
    val searchNoFilesFound = MutableLiveData<Boolean>()
    val isNetworkNotAvailable = MutableLiveData<Boolean>()
    val onBackButtonClicked = MutableLiveData<Boolean>()

    fun getDownloadedFileList(context: Context) = load(DownloadManagerFile.downloadFolder(context))

    fun getLogFilesList(context: Context) = load(DownloadManagerFile.logFolder(context))

    private fun load(folder: File) {
        try {
            // listFiles gives null when the folder is missing or unreadable, and that becomes an
            // empty list; subfolders are skipped and the latest modification time comes first.
            val files = folder.listFiles()?.filter { it.isFile }?.sortedByDescending { it.lastModified() } ?: emptyList()
            downloadedFileModel.value = files
            // Only an empty result sets noFilesFound; a non-empty load leaves its earlier value
            // unchanged.
            if (files.isEmpty()) noFilesFound.value = true
        } catch (e: Exception) {
            PrintStackTrack.printStackTrack(e)
            somethingWentWrongError.value = true
        }
    }

    fun onBackButtonClicked() {
        onBackButtonClicked.value = true
    }
}
