/*
 * Loads reported entities of one report type page by page from the reported-entities API for the
 * current scope, for use with Jetpack Paging. Each load checks connectivity first, then requests
 * the page and remembers the server's returned pageIndex in a field. That value becomes the next
 * page's key, and a later load with no key falls back to it. A response whose result is "failure"
 * surfaces the server message, logs an analytics event and becomes a load error; any other
 * response becomes a page.
 */
package com.zoho.zohopulse.main.reportmoderation.ui.main

import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.zoho.zohopulse.apiUtils.APIErrorHandler
import com.zoho.zohopulse.commonUtils.NetworkUtil
import com.zoho.zohopulse.commonUtils.NoConnectivityException
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.commonUtils.StringUtils
import com.zoho.zohopulse.commonUtils.UtilityFunctions
import com.zoho.zohopulse.main.JanalyticsUtil
import com.zoho.zohopulse.main.reportmoderation.model.ReportEntityModel
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.volley.AppController

import java.io.IOException

import org.json.JSONObject

import retrofit2.HttpException

class ReportEntityPagingSource(private val type: String) :
    PagingSource<Int, ReportEntityModel>() {
    /**
     * Built once per paging source, so every load of this source reuses the same Retrofit service.
     */
    private val apiInterface: ApiInterface = APIClient.getRetrofit().create(ApiInterface::class.java)
    /**
     * Holds the pageIndex from the last response. It starts null, so the first load with no key
     * sends a null page to the API.
     */
    private var pageIndex: Int? = null

    // Key used to reload around the anchor position on refresh.
    override fun getRefreshKey(state: PagingState<Int, ReportEntityModel>): Int? {
        // Because load always returns a null prevKey, this effectively yields nextKey minus one.
        // For example, a closest page with nextKey 3 reloads from key 2, and a page with both keys
        // null gives null.
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.let { page ->
                page.prevKey?.plus(1) ?: page.nextKey?.minus(1)
            }
        }
    }

    override suspend fun load(params: PagingSource.LoadParams<Int>): PagingSource.LoadResult<Int, ReportEntityModel> {
        // An explicit key from Paging wins; otherwise the last stored pageIndex is reused.
        val page: Int? = params.key ?: pageIndex
        try {

            // Offline loads end at once as an error, with no request made.
            if (!NetworkUtil.isInternetavailable(AppController.getInstance())) {
                return PagingSource.LoadResult.Error(NoConnectivityException())
            }
            val apiResponse =
                apiInterface.getReportedEntities(
                    AppController.getInstance().getCurrentScopeId(),
                    type,
                    page
                )
            // Stored before the result is checked, so a failed response still updates the fallback
            // key for later loads.
            pageIndex = apiResponse.reportedEntities?.pageIndex
            return if (apiResponse.reportedEntities?.result == "failure") {
                var jsonObject =
                    UtilityFunctions.convertModelJsonObject(apiResponse.reportedEntities)
                // Shows the server's error message to the user before the failure is returned to
                // Paging.
                APIErrorHandler(AppController.getInstance()).handleErrorAndShowMessage(jsonObject)
                addAnalytics(
                    apiResponse.reportedEntities?.devReason,
                    apiResponse.reportedEntities?.reason
                )
                PagingSource.LoadResult.Error(Throwable(apiResponse.reportedEntities?.reason))
            } else {
                // Backward paging is never offered, since prevKey is null. Forward paging stops
                // once the server returns no pageIndex, because nextKey is then null.
                PagingSource.LoadResult.Page(
                    apiResponse.reportedEntities?.reportEntities ?: emptyList(),
                    null,
                    if (apiResponse.reportedEntities?.result == "failure") null else pageIndex
                )
            }
        } catch (e: IOException) {
            // Only network I/O and HTTP status failures are turned into error results; any other
            // exception leaves load uncaught.
            PrintStackTrack.printStackTrack(e)
            return PagingSource.LoadResult.Error(e)
        } catch (e: HttpException) {
            PrintStackTrack.printStackTrack(e)
            return PagingSource.LoadResult.Error(e)
        }
    }

    /**
     * Records a "Report"/"ReportEntity" analytics event for a failed reportedEntities call. It
     * adds devReason and reason only when each is non-empty.
     */
    fun addAnalytics(devReason: String?, reason: String?) {
        var properties = JSONObject()
        properties.put("ApiName", "reportedEntities")
        if (!StringUtils.isEmpty(devReason)) properties.put("devReason", devReason)
        if (!StringUtils.isEmpty(reason)) properties.put("reason", reason)
        JanalyticsUtil.trackEvent("Report", "ReportEntity", properties)
    }
}
