/*
 * Requests the workspace list from the V2 URL, parses the JSON text into a WorkSpaceInfo, and
 * returns it in a NetworkResponse with the raw JSON and the start time. A ZCException is returned
 * as a failure response.
 */
package com.zoho.creator.framework.repository.datasource.remote.impl

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.WorkSpaceInfo
import com.zoho.creator.framework.network.NetworkUtil
import com.zoho.creator.framework.repository.datasource.remote.WorkSpaceRemoteDataSource
import com.zoho.creator.framework.utils.JSONParserNew
import com.zoho.creator.framework.utils.NetworkResponse
import com.zoho.creator.framework.utils.ZCURL
import com.zoho.creator.framework.utils.ZOHOCreator

class WorkSpaceRemoteDataSourceImpl() :
    WorkSpaceRemoteDataSource {
    override suspend fun getWorkSpaceInfo(): NetworkResponse<WorkSpaceInfo> {
        val workSpaceListURL = ZCURL.workSpaceListURLV2
        val startTime = System.currentTimeMillis()
        try {
            val response = NetworkUtil.postURLUsingGETMethod(workSpaceListURL, "")
            val jsonResponse = response as String
            // An empty body is raised as a ZCException carrying a detail message. It therefore
            // becomes a failure response and is never passed to the parser.
            if (jsonResponse.isEmpty()) {
                throw ZCException(
                    ZOHOCreator.resourceString.getString("an_error_has_occured"),
                    2,
                    "Response is empty"
                )
            }
            val workSpaceInfo = JSONParserNew.parseWorkSpaceListV2(jsonResponse)
            return NetworkResponse.success(workSpaceInfo, jsonResponse, startTime)
        } catch (zcException: ZCException) {
            return NetworkResponse.failure(zcException, startTime)
        }
    }

}
