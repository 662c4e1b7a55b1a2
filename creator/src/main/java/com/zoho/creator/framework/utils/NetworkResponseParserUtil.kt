package com.zoho.creator.framework.utils

import com.zoho.creator.framework.model.AppListInfo
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.framework.user.ZOHOUser
import org.w3c.dom.Document

/** Turns the repositories' responses into the model. */
object NetworkResponseParserUtil {

    /**
     * The user from the XML user document: a server error in it is thrown; a document without a
     * result gives null. The user keeps the current user's auth token.
     */
    fun parseUserDetailsResponse(apiVersion: APIVersion, response: Any?, doNotOverrideByAdd: Boolean): ZOHOUser? {
        val document = response as? Document ?: return null
        XMLParserKt.parseCommonAPIErrorResponseAndThrowException(document)
        val user = ZOHOUser("", "", ArrayList(), "", ZOHOUser.getCurrentUser()?.authToken)
        XMLParserKt.setZohoUserDetailsFromDocument(user, document, false, doNotOverrideByAdd)
        if (user.zuId.isNullOrEmpty()) {
            return null
        }
        return user
    }

    fun parseApplicationListResponse(workSpace: ZCWorkSpace?, jsonResponse: String): AppListInfo? {
        return JSONParserNew.parseApplicationListV2(workSpace, jsonResponse)
    }
}
