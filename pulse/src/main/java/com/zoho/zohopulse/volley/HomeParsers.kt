/*
 * Gson models for replies about the signed-in user, feeds, notifications, groups and members. Each
 * parser reads one top-level key, sometimes under several names, into a model whose result and
 * reason carry the outcome. Every constructor parameter has a default, so Kotlin also emits a
 * no-argument constructor, and a key the reply lacks keeps its default.
 */
package com.zoho.zohopulse.volley

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zoho.zohopulse.main.model.ConnectSingleStreamModel

/** `{"userDetails":{...}}`: who is signed in, in which scope, and the counts the drawer shows. */
data class UserDetailsParser(@Expose @SerializedName("userDetails") val userDetails: SignedInUserModel? = null)

/**
 * The counts are nullable Ints, so a count missing from the reply reads as null rather than 0.
 * customApps and groups arrive as lists of string-to-string maps.
 */
data class SignedInUserModel(
    @Expose @SerializedName("result") val result: String? = null,
    @Expose @SerializedName("reason") val reason: String? = null,
    @Expose @SerializedName("zuid") val zuid: String? = null,
    @Expose @SerializedName("name") val name: String? = null,
    @Expose @SerializedName("scopeID") val scopeID: String? = null,
    @Expose @SerializedName("isScopeAdmin") val isScopeAdmin: Boolean? = null,
    @Expose @SerializedName("requestsCount") val requestsCount: Int? = null,
    @Expose @SerializedName("moderationPostCount") val moderationPostCount: Int? = null,
    @Expose @SerializedName("myModerationCount") val myModerationCount: Int? = null,
    @Expose @SerializedName("reportPostsCount") val reportPostsCount: Int? = null,
    @Expose @SerializedName("reportUsersCount") val reportUsersCount: Int? = null,
    @Expose @SerializedName("customApps") val customApps: List<Map<String, String>>? = null,
    @Expose @SerializedName("groups") val groups: List<Map<String, String>>? = null,
)

/** `{"allStreams":{"result", "streams":[...]}}`: the feed of a scope. */
data class AllStreamsParser(@Expose @SerializedName(value = "allStreams", alternate = ["moderationStreams"]) val allStreams: AllStreamsModel? = null)

/**
 * Holds both the scope feed and the moderation feed, since the parser also reads
 * "moderationStreams" into it. streams is null, not empty, when the key is missing.
 */
data class AllStreamsModel(
    @Expose @SerializedName("result") val result: String? = null,
    @Expose @SerializedName("reason") val reason: String? = null,
    @Expose @SerializedName("streams") val streams: ArrayList<ConnectSingleStreamModel>? = null,
)

/** `{"notifications":{"result", "notifications":[...]}}`. */
data class NotificationsParser(@Expose @SerializedName("notifications") val notifications: NotificationsModel? = null)

data class NotificationsModel(
    @Expose @SerializedName("result") val result: String? = null,
    @Expose @SerializedName("notifications") val notifications: ArrayList<NotificationItemModel>? = null,
)

/**
 * isRead is a var defaulting to false, so it can be changed in place after parsing, and an item
 * without the key reads as unread.
 */
data class NotificationItemModel(
    @Expose @SerializedName("id") val id: String? = null,
    @Expose @SerializedName("message") val message: String? = null,
    @Expose @SerializedName("isRead") var isRead: Boolean = false,
)

/** A reply that carries only its result, whatever the API's name. */
data class GeneralResultParser(
    @Expose @SerializedName(value = "result", alternate = ["reportEntity", "acceptReport", "deleteReportedEntity", "acceptMemberRequest",
        "rejectMemberRequest", "approveStream", "deleteModerationStream", "completeTask", "reorderTasks", "voteStream", "lockStream", "shareStream",
        "closeAccount"]) val reply: GeneralResultModel? = null,
)

/**
 * Shared by every name GeneralResultParser accepts. For example,
 * {"approveStream":{"result":"success"}} gives reply.result "success".
 */
data class GeneralResultModel(
    @Expose @SerializedName("result") val result: String? = null,
    @Expose @SerializedName("reason") val reason: String? = null,
)

/** `{"groups":{"groups":[{id, name}]}}`: the groups the user belongs to. */
data class GroupsParser(@Expose @SerializedName("groups") val groups: GroupsModel? = null)

/**
 * Each group is a map of strings, so callers read its fields by key rather than through a model.
 */
data class GroupsModel(
    @Expose @SerializedName("result") val result: String? = null,
    @Expose @SerializedName("groups") val groups: ArrayList<Map<String, String>>? = null,
)

/** `{"members":{"userDetails":[...]}}`: the members of the network. */
data class MembersParser(@Expose @SerializedName("members") val members: MembersModel? = null)

/**
 * The list sits under "userDetails" inside "members", a different place from the object
 * UserDetailsParser reads.
 */
data class MembersModel(
    @Expose @SerializedName("result") val result: String? = null,
    @Expose @SerializedName("userDetails") val userDetails: ArrayList<com.zoho.zohopulse.main.model.tasks.UserDetailsMainModel>? = null,
)

/** `{"partitionRequestMembers":{"requests":[...]}}`: requests to join groups. */
data class PartitionRequestMembersParser(@Expose @SerializedName("partitionRequestMembers") val partitionRequestMembers: PartitionRequestMembersList? = null)

/**
 * requests uses the moderation package's model, so a change there changes what this reads.
 */
data class PartitionRequestMembersList(
    @Expose @SerializedName("result") val result: String? = null,
    @Expose @SerializedName("requests") val requests: ArrayList<com.zoho.zohopulse.moderation.PartitionRequestMembersModel>? = null,
)

/** `{"createGroup":{"result", "partition":{...}}}`. */
data class CreateGroupParser(@Expose @SerializedName("createGroup") val createGroup: CreateGroupModel? = null)

/**
 * partition stays null when the reply has no partition object, so check it along with result.
 */
data class CreateGroupModel(
    @Expose @SerializedName("result") val result: String? = null,
    @Expose @SerializedName("reason") val reason: String? = null,
    @Expose @SerializedName("partition") val partition: com.zoho.zohopulse.main.model.tasks.PartitionMainModel? = null,
)
