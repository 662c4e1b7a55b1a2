/*
 * Gson models for replies about posts and comments: likes and reactions, scheduling, comment
 * pages, best answers and reacted members. Several parsers accept more than one top-level key, so
 * one model serves several APIs. The three Parcelable types write themselves through writeAsJson
 * and are rebuilt by a GsonParcelCreator for their own class, so they can be put in a Bundle.
 */
package com.zoho.zohopulse.volley

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zoho.zohopulse.main.model.CommentsModel
import com.zoho.zohopulse.main.model.GsonParcelCreator
import com.zoho.zohopulse.main.model.ReactionsItemModel
import com.zoho.zohopulse.main.model.writeAsJson

/** `{"likeComment":{"result", "likeCount", "reactionType", "reactions"}}`. */
data class LikeCommentParser(@Expose @SerializedName(value = "likeComment", alternate = ["likeStream"]) val likeComment: LikeCommentModel? = null)

/**
 * Filled from either likeComment or likeStream, so comment likes and post likes read alike.
 * likeCount is null, not 0, when absent.
 */
data class LikeCommentModel(
    @Expose @SerializedName("result") val result: String? = null,
    @Expose @SerializedName("likeCount") val likeCount: Int? = null,
    @Expose @SerializedName("reactionType") val reactionType: String? = null,
    @Expose @SerializedName("reactions") val reactions: ArrayList<ReactionsItemModel>? = null,
)

/** `{"updateScheduledPostTime":{"result", "formatedTime"}}` (also the reminder's reply). */
data class UpdateScheduledPostTimeParser(
    @Expose @SerializedName(value = "updateScheduledPostTime", alternate = ["setPostReminder"]) val updateScheduledPostTime: ScheduledTimeModel? = null,
)

/**
 * formatedTime keeps the reply's own spelling of the key.
 */
data class ScheduledTimeModel(
    @Expose @SerializedName("result") val result: String? = null,
    @Expose @SerializedName("formatedTime") val formatedTime: String? = null,
)

/** A reply that carries only its result. */
data class GeneralApiResponseParser(
    @Expose @SerializedName("result") val result: String? = null,
    @Expose @SerializedName("reason") val reason: String? = null,
) : Parcelable {
    /**
     * 0 declares that no file descriptors are among the parcelled contents.
     */
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = writeAsJson(dest)

    companion object {
        // Android looks up a static field named CREATOR to rebuild a Parcelable. @JvmField makes
        // the companion's property that static field instead of a getter.
        @JvmField
        val CREATOR = GsonParcelCreator(GeneralApiResponseParser::class.java)
    }
}

/** The reply to choosing or clearing a best answer. */
data class UpdateBestComment(@Expose @SerializedName("result") val result: String? = null) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = writeAsJson(dest)

    companion object {
        @JvmField
        val CREATOR = GsonParcelCreator(UpdateBestComment::class.java)
    }
}

/** A page of comments. */
data class CommentsParser(
    @Expose @SerializedName("result") val result: String? = null,
    @Expose @SerializedName("comments") val comments: ArrayList<CommentsModel>? = null,
    @Expose @SerializedName("privateCommentCount") val privateCommentCount: Int? = null,
) : Parcelable {
    /**
     * privateCommentCount is null, not 0, when the page does not send it.
     */
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = writeAsJson(dest)

    companion object {
        @JvmField
        val CREATOR = GsonParcelCreator(CommentsParser::class.java)
    }
}

/** `{"addComment":{"result", "comment":{...}}}`. */
data class AddCommentParser(@Expose @SerializedName(value = "addComment", alternate = ["pinComment", "translateComment"]) val addComment: AddCommentModel? = null)

/**
 * Serves the addComment, pinComment and translateComment replies alike, so a change here affects
 * all three.
 */
data class AddCommentModel(
    @Expose @SerializedName("result") val result: String? = null,
    @Expose @SerializedName("reason") val reason: String? = null,
    @Expose @SerializedName("comment") val comment: CommentsModel? = null,
)

/** `{"reactedMembers":{"userDetails":[{name, reactionType}]}}`. */
data class ReactedMembersParser(@Expose @SerializedName("reactedMembers") val reactedMembers: ReactedMembersModel? = null)

/**
 * Each member is a map of strings, read by key rather than through a model.
 */
data class ReactedMembersModel(
    @Expose @SerializedName("result") val result: String? = null,
    @Expose @SerializedName("userDetails") val userDetails: List<Map<String, String>>? = null,
)
