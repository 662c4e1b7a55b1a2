/*
 * Holds a comment that Gson maps from JSON. Its replies nest as further CommentsModel objects.
 * Being a data class, its equality compares every field, including the nested replies and
 * attachments. The mutable fields (content, replies, pin, like and reaction state) can be updated
 * in place after parsing.
 */
package com.zoho.zohopulse.main.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zoho.zohopulse.main.model.tasks.UserDetailsMainModel

/** One comment (or answer) with its replies. */
data class CommentsModel(
    @Expose @SerializedName("id") val id: String? = null,
    @Expose @SerializedName("content") var content: String? = null,
    @Expose @SerializedName("parentId") val parentId: String? = null,
    @Expose @SerializedName("userDetails") val userDetails: UserDetailsMainModel? = null,
    @Expose @SerializedName("formatedTime") val formatedTime: String? = null,
    @Expose @SerializedName("createdTime") val createdTime: Long? = null,
    @Expose @SerializedName("replies") var replies: ArrayList<CommentsModel>? = null,
    @Expose @SerializedName("attachments") val attachments: ArrayList<AttachmentsModel>? = null,
    @Expose @SerializedName("canMakeAsBestComment") val canMakeAsBestComment: Boolean? = null,
    @Expose @SerializedName("isPinned") var isPinned: Boolean? = null,
    @Expose @SerializedName("isAnonymous") val isAnonymous: Boolean? = null,
    @Expose @SerializedName("likeCount") var likeCount: Int? = null,
    @Expose @SerializedName("reactionType") @set:JvmName("updateReactionType") var reactionType: String? = null,
    @Expose @SerializedName("likeType") @set:JvmName("updateLikeType") var likeType: String? = null,
    @Expose @SerializedName("reactions") var reactions: ArrayList<ReactionsItemModel>? = null,
    @Expose @SerializedName("isLiked") val isLiked: Boolean? = null,
) {
    fun setReactionType(value: String?) { reactionType = value }

    /**
     * This setter needs the same renaming as setReactionType: without updateLikeType, two
     * setLikeType(String) methods would clash.
     */
    fun setLikeType(value: String?) { likeType = value }
}
