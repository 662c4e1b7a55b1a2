/*
 * Holds a post that Gson maps from JSON. Nested types carry its broadcast, event, group and
 * editable parts. Most fields are public and read directly. The like and reaction state is private
 * behind accessors, and the accessor names differ from the JSON keys. It crosses a Parcel as one
 * JSON string through writeAsJson and GsonParcelCreator, so every reachable field must be
 * something Gson can write and read back.
 */
package com.zoho.zohopulse.main.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** One post ("stream") as the server sends it, with the parts its screens read and change. */
public class ConnectSingleStreamModel implements Parcelable {
    /**
     * Every field is a reference type, so any key absent from the JSON leaves its field null.
     */
    @Expose @SerializedName("id") public String id;
    @Expose @SerializedName("type") public String type;
    @Expose @SerializedName("title") public String title;
    @Expose @SerializedName("content") public String content;
    @Expose @SerializedName("result") public String result;
    @Expose @SerializedName("errorReason") public String errorReason;
    @Expose @SerializedName("url") public String url;
    @Expose @SerializedName("privateCommentCount") public Integer privateCommentCount;
    @Expose @SerializedName("commentCount") public Integer commentCount;
    @Expose @SerializedName("broadcast") public Broadcast broadcast;
    @Expose @SerializedName("event") public Event event;
    @Expose @SerializedName("partition") public Partition partition;
    @Expose @SerializedName("userDetails") public com.zoho.zohopulse.main.model.tasks.UserDetailsMainModel userDetails;
    @Expose @SerializedName("bestComment") public CommentsModel bestComment;
    @Expose @SerializedName("isAnswerPosted") public Boolean isAnswerPosted;
    @Expose @SerializedName("bookmarked") public Boolean bookmarked;
    @Expose @SerializedName("locked") public Boolean locked;
    @Expose @SerializedName("mustRead") public Boolean mustRead;
    @Expose @SerializedName("canComment") public Boolean canComment;
    @Expose @SerializedName("canAnonymousComment") public Boolean canAnonymousComment;
    @Expose @SerializedName("isAnonymousEnabled") public Boolean isAnonymousEnabled;
    @Expose @SerializedName("reactionType") public String reactionType;
    /**
     * The JSON key is "liketype", in lower case, while the sibling models use likeType. It is
     * reached through getLiketype and setLiketype.
     */
    @Expose @SerializedName("liketype") private String liketype;
    /**
     * The JSON key "isLiked" maps to this field named liked, which getLiked and setLiked expose.
     */
    @Expose @SerializedName("isLiked") private Boolean liked;
    @Expose @SerializedName("upvoteCount") public Integer upvoteCount;
    @Expose @SerializedName("downvoteCount") public Integer downvoteCount;
    @Expose @SerializedName("likeCount") public Integer likeCount;
    @Expose @SerializedName("reactions") private ArrayList<ReactionsItemModel> reactions;
    @Expose @SerializedName("formatedTime") public String formatedTime;
    @Expose @SerializedName("attachments") public ArrayList<AttachmentsModel> attachments;
    @Expose @SerializedName("largeLink") public LinkModel largeLink;

    /**
     * This no-argument constructor lets Gson create instances whose fields are left unset until
     * parsing fills them.
     */
    public ConnectSingleStreamModel() {
    }

    public CommentsModel getBestComment() { return bestComment; }
    public Boolean getIsAnswerPosted() { return isAnswerPosted; }
    public void setFormatedTime(String formatedTime) { this.formatedTime = formatedTime; }
    /**
     * Takes an int, which is boxed into the Integer field, so this setter can never store null.
     */
    public void setLikeCount(int likeCount) { this.likeCount = likeCount; }
    public ArrayList<ReactionsItemModel> getReactions() { return reactions; }
    public void setReactions(ArrayList<ReactionsItemModel> reactions) { this.reactions = reactions; }
    public String getLiketype() { return liketype; }
    public void setLiketype(String liketype) { this.liketype = liketype; }
    public void setReactionType(String reactionType) { this.reactionType = reactionType; }
    public Boolean getLiked() { return liked; }
    public void setLiked(boolean liked) { this.liked = liked; }

    /**
     * The nested types are static, so Gson can create them without an enclosing instance.
     */
    public static class Broadcast {
        @Expose @SerializedName("confkey") public String confkey;
        @Expose @SerializedName("recordings") public ArrayList<RecordingModel> recordings;
    }

    public static class Event {
        @Expose @SerializedName("streamId") public String streamId;
        @Expose @SerializedName("onlineMeeting") public OnlineMeeting onlineMeeting;
    }

    public static class OnlineMeeting {
        @Expose @SerializedName("joinLink") public String joinLink;
    }

    public static class Partition {
        @Expose @SerializedName("id") public String id;
        @Expose @SerializedName("name") public String name;
    }

    /** The parts of a post that its editor needs. */
    public static class EditableContent {
        /**
         * toEditableContent fills these fields from the post. setEditedContent copies back only
         * the non-null title, content, attachments and partition, and never copies type or id.
         */
        @Expose @SerializedName("type") public String type;
        @Expose @SerializedName("id") public String id;
        @Expose @SerializedName("title") public String title;
        @Expose @SerializedName("content") public String content;
        @Expose @SerializedName("partition") public Partition partition;
        @Expose @SerializedName("attachments") public ArrayList<AttachmentsModel> attachments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Default Gson writes every non-transient field, whether or not it carries @Expose.
        GsonParcelKt.writeAsJson(this, dest);
    }

    /**
     * Android's Parcelable lookup needs this public static field named CREATOR.
     */
    public static final Parcelable.Creator<ConnectSingleStreamModel> CREATOR = new GsonParcelCreator<>(ConnectSingleStreamModel.class);
}
