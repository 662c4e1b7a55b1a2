/*
 * Fetches the application list for a workspace over the V2 API and parses the JSON into an
 * AppListInfo. It returns a NetworkResponse holding the result, the raw JSON and the start time. A
 * ZCException anywhere in this path yields a failure response.
 */
package com.zoho.creator.framework.repository.datasource.remote.impl

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.AppListInfo
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.framework.repository.datasource.remote.ZCAppListRemoteDataSource
import com.zoho.creator.framework.utils.APIVersion
import com.zoho.creator.framework.utils.CreatorNetworkUtil
import com.zoho.creator.framework.utils.NetworkResponse
import com.zoho.creator.framework.utils.NetworkResponseParserUtil
import com.zoho.creator.framework.utils.ZOHOCreator

class ZCAppListRemoteDataSourceImpl() : ZCAppListRemoteDataSource {

    /**
     * workSpace may be null and is passed unchanged to both the request and the parser.
     */
    override suspend fun getAppListInfo(workSpace: ZCWorkSpace?): NetworkResponse<AppListInfo> {
        val apiVersion: APIVersion = APIVersion.V2
        val startTime = System.currentTimeMillis()
        try {
            val response = CreatorNetworkUtil.getApplicationListResponse(workSpace, apiVersion)
            val jsonResponse = response as String
            val appListInfo =
                NetworkResponseParserUtil.parseApplicationListResponse(workSpace, jsonResponse)
            // A null result and a result without an app list both count as failures. An empty but
            // non-null list still passes.
            if (appListInfo?.appList == null) {
                throw ZCException(
                    ZOHOCreator.resourceString.getString("an_error_has_occured"),
                    2,
                    ""
                )
                    .setApiDetails("Fetch application list", null)
            }
            // Reaching this line means both appListInfo and its appList are non-null.
            return NetworkResponse.success(appListInfo,jsonResponse,startTime)
        } catch (zcException: ZCException) {
            return NetworkResponse.failure(zcException, startTime)
        }
    }
}
