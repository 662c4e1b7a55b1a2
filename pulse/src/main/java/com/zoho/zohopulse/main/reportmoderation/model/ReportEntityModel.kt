/*
 * Gson models for reported content. `ReportEntityModel` is one reported post, comment or user,
 * with a reason whose text holds {key} placeholders resolved from `items`.
 * `ReportedEntitiesParser` wraps one page of the moderation list. Every field is nullable and
 * defaults to null, so a key missing from the JSON leaves it null instead of failing the parse.
 */
package com.zoho.zohopulse.main.reportmoderation.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zoho.zohopulse.main.model.tasks.UserDetailsMainModel

/** A reported post, comment or user, with the latest reporter and the reason text. */
data class ReportEntityModel(
    @Expose @SerializedName("id") val id: String? = null,
    @Expose @SerializedName("type") val type: String? = null,
    @Expose @SerializedName("content") var content: String? = null,
    @Expose @SerializedName("formattedTime") val formattedTime: String? = null,
    @Expose @SerializedName("msg") val msg: String? = null,
    @Expose @SerializedName("notifier") val notifier: String? = null,
    @Expose @SerializedName("stream_Id") val stream_Id: String? = null,
    @Expose @SerializedName("streamType") val streamType: String? = null,
    @Expose @SerializedName("partitionType") val partitionType: String? = null,
    @Expose @SerializedName("comment_id") val comment_id: String? = null,
    @Expose @SerializedName("name") val name: String? = null,
    @Expose @SerializedName("zuid") val zuid: String? = null,
    @Expose @SerializedName("reason") val reason: Reason? = null,
    @Expose @SerializedName("userReportedDetails") val userReportedDetails: UserDetailsMainModel? = null,
    @Expose @SerializedName("userDetails") val userDetails: UserDetailsMainModel? = null,
) {
    /** The reason text with {key} placeholders, and the people/things each key names. */
    data class Reason(
        @Expose @SerializedName("msg") val msg: String? = null,
        @Expose @SerializedName("items") val items: Map<String, Map<String, Any?>>? = null,
    )
}

/** `{"reportedEntities":{"result", "pageIndex", "reportEntities":[...]}}`. */
data class ReportedEntitiesParser(@Expose @SerializedName("reportedEntities") val reportedEntities: ReportedEntitiesModel? = null)

/**
 * One page of reported items: `result` is the outcome string, `reason` and `devReason` carry
 * explanations, and `pageIndex` tells which page this is. `reportEntities` may be null as well as
 * empty.
 */
data class ReportedEntitiesModel(
    @Expose @SerializedName("result") val result: String? = null,
    @Expose @SerializedName("reason") val reason: String? = null,
    @Expose @SerializedName("devReason") val devReason: String? = null,
    @Expose @SerializedName("pageIndex") val pageIndex: Int? = null,
    @Expose @SerializedName("reportEntities") val reportEntities: List<ReportEntityModel>? = null,
)
