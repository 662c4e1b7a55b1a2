/*
 * Gson model of one user who reported an entity, with their message and a preformatted time. The
 * id is what the list adapter uses to tell rows apart, while zuid and reportedTime stay private.
 */
package com.zoho.zohopulse.main.reportAction.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ReportedUsers(
    @SerializedName("id")
    @Expose
    val id: String,
    @SerializedName("zuid")
    @Expose
    private val zuid: String,
    @SerializedName("name")
    @Expose
    val name: String,
    @SerializedName("reportedMessage")
    @Expose
    val reportedMessage: String,
    @SerializedName("reportedTime")
    @Expose
    private val reportedTime: String,
    @SerializedName("formattedReportedTime")
    @Expose
    val formattedReportedTime: String
)
