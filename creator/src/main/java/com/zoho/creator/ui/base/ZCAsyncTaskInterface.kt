package com.zoho.creator.ui.base

import com.zoho.creator.framework.exception.ZCException

/**
 * A screen whose background steps are told apart by a request code: the work, the result handling
 * and the end of a step (with its error, if any).
 */
interface ZCAsyncTaskInterface {
    suspend fun doInBackground(requestCode: Int, helper: ZCAsyncTaskHelper)

    fun onPostExecute(requestCode: Int)

    fun onAsyncTaskFinished(requestCode: Int, ex: ZCException?)
}
