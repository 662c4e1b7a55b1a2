/*
 * Gson wrapper that reads the JSON object under reportedEntity into a ReportedEntityModel.
 */
package com.zoho.zohopulse.main.reportAction.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ReportedEntityDetailModel(
    @SerializedName("reportedEntity")
    @Expose
    val reportedEntity: ReportedEntityModel
)
