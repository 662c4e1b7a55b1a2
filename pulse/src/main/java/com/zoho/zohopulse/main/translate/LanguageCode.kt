/*
 * Maps a JSON object whose languageCode key carries a language code string, alongside the shared
 * result and error status fields.
 */
package com.zoho.zohopulse.main.translate

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only languageCode and result are readable outside the class; reason, errorCode and devReason
 * stay private to it.
 */
data class LanguageCode(
    @SerializedName("languageCode")
    @Expose
    val languageCode: String,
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
