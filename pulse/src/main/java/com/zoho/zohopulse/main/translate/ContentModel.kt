/*
 * Uses the same Gson mapping as Content, except that the content key holds one plain string
 * instead of a list of maps.
 */
package com.zoho.zohopulse.main.translate

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * When built in Kotlin, result and devReason default to null, while reason and errorCode must be
 * passed explicitly, even as null.
 */
data class ContentModel(
    @SerializedName("content")
    @Expose
    val content: String,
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
