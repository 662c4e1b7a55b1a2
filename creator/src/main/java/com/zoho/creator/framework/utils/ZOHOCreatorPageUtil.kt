package com.zoho.creator.framework.utils

import com.zoho.creator.framework.api.PageAPI
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.network.NetworkUtil
import org.json.JSONObject

/** Fetches ZML pages and their external data. */
object ZOHOCreatorPageUtil {

    /**
     * The page's ZML as the server answers {"code":3000,"zml":"<zml>..."}; a failure's JSON is
     * handed back as it is (the page fetcher shows its message).
     */
    @Throws(ZCException::class)
    suspend fun getZMLStringForPage(component: ZCComponent, isFromCache: Boolean): String {
        val urlPair = PageAPI.V2.getZMLPageFetchURL(component, ZOHOCreator.getQueryStringParams(component.queryString).toMutableList())
        val response = NetworkUtil.postUrlHttpMethod(urlPair, "ZML page API", "GET", null, false).response
        return try {
            val json = JSONObject(response)
            if (json.has("zml")) json.getString("zml") else response
        } catch (e: org.json.JSONException) {
            response
        }
    }

    /** {"code":3000,"data":{elementId: display data}} for the page's external data elements. */
    @Throws(ZCException::class)
    suspend fun getDisplayDataForPage(component: ZCComponent, elementIds: List<String>): JSONObject {
        val params = mutableListOf(BasicNameValuePair("elementIds", elementIds.joinToString(",")))
        val urlPair = PageAPI.V2.getExternalDataURLForZMLPage(component, params)
        val json = JSONParserNew.parseSuccess(NetworkUtil.postURLUsingGETMethod(urlPair, "ZML page data API"))
        return json.optJSONObject("data") ?: JSONObject()
    }
}
