/*
 * Maps a JSON object through Gson whose content key is a list of string-to-string maps, paired
 * with a title and the result, reason, errorCode and devReason status fields.
 */
package com.zoho.zohopulse.main.translate

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Each property is filled from the JSON key in its SerializedName; reason, errorCode and devReason
 * are private, so outside code reads only contentArray, title and result.
 */
data class Content(
    @SerializedName("content")
    @Expose
    val contentArray: ArrayList<HashMap<String, String>>,
    @SerializedName("title")
    @Expose
    val title: String,
    @SerializedName("result")
    @Expose
    val result: String?=null,
    @SerializedName("reason")
    @Expose
    private val reason: String?,
    @SerializedName("errorCode")
    @Expose
    private val errorCode: String?,
    @SerializedName("devReason")
    @Expose
    private val devReason: String?=null
)
