package com.zoho.creator.ui.base

/** Follows the download of a report's records for offline use, table by table. */
interface OfflineHelper {
    fun initialDownloadStarted(tableName: String, totalCount: Int, isResumeFlow: Boolean)

    fun setProgress(tableName: String, requestTime: String, isFinished: Boolean)

    fun isCancelled(tableName: String): Boolean

    fun setFinished(tableName: String, isSuccess: Boolean)

    fun setErrorOccurred(tableName: String, exception: Exception?)
}
