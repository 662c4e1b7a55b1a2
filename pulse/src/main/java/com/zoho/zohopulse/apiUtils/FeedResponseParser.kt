package com.zoho.zohopulse.apiUtils

import org.json.JSONObject

/**
 * Turns a post or comment as the server sends it into the form its screens show: the content
 * segments ({text}/{linkUrl}) joined into "displayContent", the type and view kind added.
 */
class FeedResponseParser {
    @JvmOverloads
    fun loadData(isDetail: Boolean, type: String?, item: JSONObject?, extra: JSONObject?, typeView: Int,
                 keepExisting: Boolean = false, existing: JSONObject? = null): JSONObject {
        val result = if (keepExisting && existing != null) JSONObject(existing.toString()) else JSONObject()
        item?.keys()?.forEach { key -> result.put(key, item.get(key)) }
        result.put("displayContent", displayContent(item?.opt("content")))
        result.put("streamType", type)
        result.put("typeView", typeView)
        result.put("isDetail", isDetail)
        extra?.keys()?.forEach { key -> result.put(key, extra.get(key)) }
        return result
    }

    private fun displayContent(content: Any?): String = when (content) {
        is org.json.JSONArray -> (0 until content.length()).joinToString("") { i ->
            content.optJSONObject(i)?.let { it.optString("text", "") + it.optString("linkUrl", "") } ?: content.optString(i)
        }
        null, JSONObject.NULL -> ""
        else -> content.toString()
    }
}
