package com.zoho.creator.framework.utils

import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.framework.network.NetworkUtil

/** The user and application-list requests of the repositories. */
object CreatorNetworkUtil {

    /** The user's details as the XML document the server answers with. */
    suspend fun getUserDetailsResponse(apiVersion: APIVersion): Any? {
        val response = NetworkUtil.postURLUsingGETMethod(ZCURL.getUserDetailsURLV2(), "User details API")
        return ZOHOCreator.convertXMLStringToDocument(response) ?: response
    }

    /** The applications of a workspace (all of the user's when it is null), as JSON. */
    suspend fun getApplicationListResponse(workSpace: ZCWorkSpace?, apiVersion: APIVersion): Any {
        return NetworkUtil.postURLUsingGETMethod(ZCURL.getApplicationListURLV2(workSpace?.name), "Application list API")
    }
}
