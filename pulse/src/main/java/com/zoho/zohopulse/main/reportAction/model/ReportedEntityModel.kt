/*
 * Gson model of one page of a report: the reported entity, the result string checked against
 * "failure", the page index and the list of reporting users. The private fields are still filled
 * by Gson and take part in the data class equals.
 */
package com.zoho.zohopulse.main.reportAction.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zoho.zohopulse.main.reportmoderation.model.ReportEntityModel

data class ReportedEntityModel(
    @SerializedName("reportEntity")
    @Expose
    val reportEntity: ReportEntityModel,
    @SerializedName("reportedUsersCount")
    @Expose
    private val reportedUsersCount: Int,
    @SerializedName("result")
    @Expose
    val result: String,
    @SerializedName("spamType")
    @Expose
    private val spamType: String,
    @SerializedName("pageIndex")
    @Expose
    val pageIndex: Int,
    @SerializedName("reportedUsers")
    @Expose
    val reportedUsers: ArrayList<ReportedUsers>
)
