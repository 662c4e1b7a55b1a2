package com.zoho.zohopulse.main.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zoho.zohopulse.main.model.tasks.PartitionMainModel
import com.zoho.zohopulse.main.model.tasks.UserDetailsMainModel

/** The tabs a group shows (feed, members, info). */
class GetGroupTabsModel {
    @Expose @SerializedName("result") var result: String? = null
    @Expose @SerializedName("reason") var reason: String? = null
    @Expose @SerializedName("tabs") var tabs: ArrayList<TabGroupModel>? = null
}

/** A group's members. */
class GroupMembersModel {
    @Expose @SerializedName("result") var result: String? = null
    @Expose @SerializedName("reason") var reason: String? = null
    @Expose @SerializedName("members") var members: ArrayList<UserDetailsMainModel>? = null
}

/** What a group is: its details and whether the user administers it. */
class InfoAboutPartitionModel {
    @Expose @SerializedName("result") var result: String? = null
    @Expose @SerializedName("reason") var reason: String? = null
    @Expose @SerializedName("partition") var partition: PartitionMainModel? = null
    @Expose @SerializedName("membersCount") var membersCount: Int? = null
    @Expose @SerializedName("isAdmin") private var admin: Boolean? = null

    fun isAdmin(): Boolean? = admin
}

/** A group's posts, with the group and its anonymous-posting preference. */
class PartitionStreamsModel {
    @Expose @SerializedName("result") var result: String? = null
    @Expose @SerializedName("reason") var reason: String? = null
    @Expose @SerializedName("partition") var partition: PartitionMainModel? = null
    @Expose @SerializedName("anonymousPref") var anonymousPref: String? = null
    @Expose @SerializedName("streams") var streams: ArrayList<ConnectSingleStreamModel>? = null
}

/** A board of a group's task tab. */
data class BoardListItemModel(
    @Expose @SerializedName("id") val id: String? = null,
    @Expose @SerializedName("name") val name: String? = null,
)
