/*
 * Fetches the user's details over the V2 API, parses them into a ZOHOUser and returns a
 * NetworkResponse. That response carries the user, the raw response text and the start time. A
 * ZCException from the request, the parsing or the null check becomes a failure response instead
 * of propagating.
 */
package com.zoho.creator.framework.repository.datasource.remote.impl

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.repository.datasource.remote.UserRemoteDataSource
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.APIVersion
import com.zoho.creator.framework.utils.CreatorNetworkUtil
import com.zoho.creator.framework.utils.NetworkResponse
import com.zoho.creator.framework.utils.NetworkResponseParserUtil
import com.zoho.creator.framework.utils.ZOHOCreator

import org.w3c.dom.Document

class UserRemoteDataSourceImpl : UserRemoteDataSource {
    override suspend fun getZohoUser(): NetworkResponse<ZOHOUser> {
        val apiVersion: APIVersion = APIVersion.V2
        // Taken before the request, so the recorded time covers the request and the parsing.
        val startTime = System.currentTimeMillis()
        try {
            val response = CreatorNetworkUtil.getUserDetailsResponse(apiVersion)
            val zohoUser = NetworkResponseParserUtil.parseUserDetailsResponse(
                apiVersion,
                response,
                true
            )
            // A null parse result is turned into a ZCException so it takes the same failure path
            // as a network error.
            if (zohoUser == null) {
                throw ZCException(
                    ZOHOCreator.resourceString.getString("an_error_has_occured"),
                    2,
                    ""
                )
                    .setApiDetails("Fetch Zoho User", null)
            }
            // The text can be null when the response is neither a String nor a qualifying
            // Document. The user is still returned as a success.
            val stringRes = validateResponseAndGetAsString(response)
            return NetworkResponse.success(zohoUser, stringRes, startTime)
        } catch (zcException: ZCException) {
            return NetworkResponse.failure(zcException, startTime)
        }
    }

    /**
     * A String response is returned unchanged. An XML Document is serialized only if a top-level
     * "response" node has a direct "result" child, and deeper nesting is not searched. Any other
     * type gives null.
     */
    private fun validateResponseAndGetAsString(response: Any?): String? {
        if (response is String) {
            return response
        }
        if (response is Document) {
            val responseChilds = response.childNodes
            var isNodeResultAvailable = false
            outer@ for (i in 0 until responseChilds.length) {
                val node = responseChilds.item(i)
                if (node.nodeName.equals("response")) {
                    val subChild = node.childNodes
                    for (j in 0 until subChild.length) {
                        val subNode = subChild.item(j)
                        if (subNode.nodeName.equals("result")) {
                            isNodeResultAvailable = true
                            // The labeled break leaves both loops at the first result found.
                            break@outer
                        }
                    }
                }
            }
            if (isNodeResultAvailable) {
                return ZOHOCreator.convertDocumentToString(response)
            }
        }
        return null
    }
}
