/*
 * Retrofit turns each method into an HTTP request to the relative path it names. Every argument
 * goes into the URL as a query parameter, POST included, and no method has a request body. Most
 * methods return a Call for the caller to enqueue, with the reply parsed into the named class by
 * the Retrofit instance's converter; the suspend methods return the parsed reply directly. Nearly
 * every method sends the scope id under the key "scopeID".
 */
package com.zoho.zohopulse.retrofit

import com.zoho.zohopulse.gamification.MemberBadgesModel
import com.zoho.zohopulse.gamification.badgeHistory.MemberBadgeHistoryModel
import com.zoho.zohopulse.gamification.badgeHistory.RevokeBadgeModel
import com.zoho.zohopulse.gamification.giveReward.RewardBadgeModel
import com.zoho.zohopulse.main.reportAction.model.ReportedEntityDetailModel
import com.zoho.zohopulse.main.reportmoderation.model.ReportedEntitiesParser
import com.zoho.zohopulse.main.tasks.timelog.data.TimeLogsParser
import com.zoho.zohopulse.volley.AddCommentParser
import com.zoho.zohopulse.volley.AddTaskParser
import com.zoho.zohopulse.volley.ReactedMembersParser
import com.zoho.zohopulse.volley.AllCommentsParser
import com.zoho.zohopulse.volley.AllStreamsParser
import com.zoho.zohopulse.volley.BestCommentParser
import com.zoho.zohopulse.volley.BookmarkStreamParser
import com.zoho.zohopulse.volley.BroadcastUserDetailsParser
import com.zoho.zohopulse.volley.StartBroadcastParser
import com.zoho.zohopulse.volley.LikeCommentParser
import com.zoho.zohopulse.volley.SingleStreamParser
import com.zoho.zohopulse.volley.UpdateScheduledPostTimeParser
import com.zoho.zohopulse.volley.CreateGroupParser
import com.zoho.zohopulse.volley.GetGroupTabsParser
import com.zoho.zohopulse.volley.GroupMembersParser
import com.zoho.zohopulse.volley.InfoAboutPartitionParser
import com.zoho.zohopulse.volley.PartitionStreamsParser
import com.zoho.zohopulse.volley.GeneralResultParser
import com.zoho.zohopulse.volley.GroupsParser
import com.zoho.zohopulse.volley.MembersParser
import com.zoho.zohopulse.volley.NotificationsParser
import com.zoho.zohopulse.volley.PartitionRequestMembersParser
import com.zoho.zohopulse.volley.UserDetailsParser
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The pulse server's REST API. Every reply wraps its payload under the API's name, with
 * `result` "success" or "failure" (and `reason`) inside.
 */
interface ApiInterface {
    /**
     * Takes no parameters, not even the scope.
     */
    @GET("api/userDetails")
    fun userDetails(): Call<UserDetailsParser>

    @GET("api/allStreams")
    fun allStreams(@Query("scopeID") scopeId: String): Call<AllStreamsParser>

    @GET("api/groups")
    fun groups(@Query("scopeID") scopeId: String): Call<GroupsParser>

    @GET("api/members")
    fun members(@Query("scopeID") scopeId: String): Call<MembersParser>

    @GET("api/notifications")
    fun notifications(@Query("scopeID") scopeId: String): Call<NotificationsParser>

    /**
     * The reply type is Any, so no parser class shapes it.
     */
    @POST("api/markNotificationAsRead")
    fun markNotificationAsRead(@Query("scopeID") scopeId: String, @Query("notificationId") notificationId: String): Call<Any>

    @POST("api/closeAccount")
    fun closeAccount(@Query("scopeID") scopeId: String): Call<GeneralResultParser>

    @GET("api/badges")
    fun rewardableBadges(@Query("scopeID") scopeId: String): Call<MemberBadgesModel>

    @POST("api/rewardBadge")
    fun rewardBadge(@Query("scopeID") scopeId: String, @Query("userId") userId: String, @Query("badgeId") badgeId: String,
                    @Query("message") message: String?, @Query("partitionId") partitionId: String?): Call<RewardBadgeModel>

    @GET("api/memberBadges")
    fun memberBadges(@Query("scopeID") scopeId: String, @Query("memberId") memberId: String): Call<MemberBadgesModel>

    /**
     * Fetches the award history of one badge for one member.
     */
    @GET("api/memberBadgeHistory")
    fun memberBadgeHistory(@Query("scopeID") scopeId: String, @Query("memberId") memberId: String, @Query("badgeId") badgeId: String): Call<MemberBadgeHistoryModel>

    /**
     * Sends the award's id under the key "id", not the badge id.
     */
    @POST("api/revokeBadge")
    fun revokeBadge(@Query("scopeID") scopeId: String, @Query("id") awardId: String): Call<RevokeBadgeModel>

    /**
     * ReportEntityViewModel calls this only with a trimmed, non-empty reason.
     */
    @POST("api/reportEntity")
    fun reportEntity(@Query("scopeID") scopeId: String, @Query("itemId") itemId: String, @Query("type") type: String,
                     @Query("reason") reason: String): Call<GeneralResultParser>

    /**
     * As suspend functions, these return the parsed body and throw HttpException for a non-2xx
     * status, so callers must catch it; a null pageIndex is left out of the query.
     */
    @GET("api/reportedEntities")
    suspend fun getReportedEntities(@Query("scopeID") scopeId: String, @Query("type") type: String, @Query("pageIndex") pageIndex: Int?): ReportedEntitiesParser

    /**
     * Here pageIndex is required and is always sent.
     */
    @GET("api/reportedEntity")
    suspend fun reportedEntity(@Query("scopeID") scopeId: String, @Query("id") id: String, @Query("type") type: String, @Query("pageIndex") pageIndex: Int): ReportedEntityDetailModel

    /**
     * acceptReport and deleteReportedEntity both take the report's id under "id".
     */
    @POST("api/acceptReport")
    fun acceptReport(@Query("scopeID") scopeId: String, @Query("id") id: String): Call<GeneralResultParser>

    @POST("api/deleteReportedEntity")
    fun deleteReportedEntity(@Query("scopeID") scopeId: String, @Query("id") id: String): Call<GeneralResultParser>

    /**
     * Each returned request's entityId is what acceptMemberRequest and rejectMemberRequest send
     * back.
     */
    @GET("api/partitionRequestMembers")
    fun partitionRequestMembers(@Query("scopeID") scopeId: String): Call<PartitionRequestMembersParser>

    @POST("api/acceptMemberRequest")
    fun acceptMemberRequest(@Query("scopeID") scopeId: String, @Query("entityId") entityId: String): Call<GeneralResultParser>

    @POST("api/rejectMemberRequest")
    fun rejectMemberRequest(@Query("scopeID") scopeId: String, @Query("entityId") entityId: String): Call<GeneralResultParser>

    /**
     * Replies in the same AllStreamsParser shape as allStreams.
     */
    @GET("api/moderationStreams")
    fun moderationStreams(@Query("scopeID") scopeId: String): Call<AllStreamsParser>

    @POST("api/approveStream")
    fun approveStream(@Query("scopeID") scopeId: String, @Query("streamId") streamId: String): Call<GeneralResultParser>

    /**
     * Used to reject a post that awaits approval.
     */
    @POST("api/deleteModerationStream")
    fun deleteModerationStream(@Query("scopeID") scopeId: String, @Query("streamId") streamId: String): Call<GeneralResultParser>

    /**
     * The time-log calls take only the task id, with no scope, and both replies fit
     * TimeLogsParser.
     */
    @GET("api/taskTimeLogs")
    fun taskTimeLogs(@Query("taskId") taskId: String): Call<TimeLogsParser>

    /**
     * minutes is sent as a whole number, and the reply carries the updated logs and totals.
     */
    @POST("api/addTimeLog")
    fun addTimeLog(@Query("taskId") taskId: String, @Query("minutes") minutes: Int): Call<TimeLogsParser>

    /**
     * memberIds is a single string, the two flags go out as "true" or "false", and a null fileId
     * is omitted.
     */
    @POST("api/createGroup")
    fun createGroup(@Query("scopeID") scopeId: String, @Query("name") name: String, @Query("isPrivate") isPrivate: Boolean,
                    @Query("isAllHands") isAllHands: Boolean, @Query("memberIds") memberIds: String, @Query("fileId") fileId: String?): Call<CreateGroupParser>

    @GET("api/getGroupTabs")
    fun getGroupTabs(@Query("scopeID") scopeId: String, @Query("partitionId") partitionId: String): Call<GetGroupTabsParser>

    @GET("api/groupMembers")
    fun groupMembers(@Query("scopeID") scopeId: String, @Query("partitionId") partitionId: String): Call<GroupMembersParser>

    @GET("api/infoAboutPartition")
    fun infoAboutPartition(@Query("scopeID") scopeId: String, @Query("partitionId") partitionId: String): Call<InfoAboutPartitionParser>

    @GET("api/partitionStreams")
    fun partitionStreams(@Query("scopeID") scopeId: String, @Query("partitionId") partitionId: String): Call<PartitionStreamsParser>

    /**
     * Returns the raw body so the caller can parse the text itself; type selects the list, e.g.
     * "myTasks" from the task screen.
     */
    @GET("api/tasks")
    fun tasks(@Query("scopeID") scopeId: String, @Query("type") type: String): Call<okhttp3.ResponseBody>

    @POST("api/completeTask")
    fun completeTask(@Query("scopeID") scopeId: String, @Query("taskId") taskId: String): Call<GeneralResultParser>

    /**
     * taskIds is one comma-joined string of ids in display order.
     */
    @POST("api/reorderTasks")
    fun reorderTasks(@Query("scopeID") scopeId: String, @Query("taskIds") taskIds: String): Call<GeneralResultParser>

    /**
     * Like the other suspend calls, it throws on an error status instead of returning a body.
     */
    @GET("api/singleStream")
    suspend fun singleStream(@Query("scopeID") scopeId: String, @Query("streamId") streamId: String): SingleStreamParser

    /**
     * Reactions and votes are separate calls: likeStream takes a reaction type, and voteStream
     * below takes a vote string.
     */
    @POST("api/likeStream")
    fun likeStream(@Query("scopeID") scopeId: String, @Query("streamId") streamId: String, @Query("reactionType") reactionType: String): Call<LikeCommentParser>

    @POST("api/voteStream")
    fun voteStream(@Query("scopeID") scopeId: String, @Query("streamId") streamId: String, @Query("vote") vote: String): Call<GeneralResultParser>

    @POST("api/likeComment")
    fun likeComment(@Query("scopeID") scopeId: String, @Query("commentId") commentId: String, @Query("reactionType") reactionType: String): Call<LikeCommentParser>

    /**
     * A null commentId is left out of the query; isBestComment chooses whether to set or clear the
     * best comment.
     */
    @POST("api/updateBestComment")
    fun updateBestComment(@Query("scopeID") scopeId: String, @Query("streamId") streamId: String, @Query("commentId") commentId: String?,
                          @Query("isBestComment") isBestComment: Boolean): Call<BestCommentParser>

    /**
     * Bookmarking and unbookmarking are separate endpoints that share one reply parser.
     */
    @POST("api/bookmarkStream")
    fun bookmarkStream(@Query("scopeID") scopeId: String, @Query("streamId") streamId: String): Call<BookmarkStreamParser>

    @POST("api/unbookmarkStream")
    fun unbookmarkStream(@Query("scopeID") scopeId: String, @Query("streamId") streamId: String): Call<BookmarkStreamParser>

    /**
     * The same endpoint locks or unlocks, depending on lock.
     */
    @POST("api/lockStream")
    fun lockStream(@Query("scopeID") scopeId: String, @Query("streamId") streamId: String, @Query("lock") lock: Boolean): Call<GeneralResultParser>

    /**
     * The time is sent as five separate integers rather than one timestamp; setPostReminderApi
     * below uses the same shape and reply parser.
     */
    @POST("api/updateScheduledPostTime")
    fun updateScheduledPostTimeApi(@Query("scopeID") scopeId: String, @Query("streamId") streamId: String, @Query("year") year: Int,
                                   @Query("month") month: Int, @Query("day") day: Int, @Query("hour") hour: Int, @Query("minute") minute: Int): Call<UpdateScheduledPostTimeParser>

    @POST("api/setPostReminder")
    fun setPostReminderApi(@Query("scopeID") scopeId: String, @Query("streamId") streamId: String, @Query("year") year: Int,
                           @Query("month") month: Int, @Query("day") day: Int, @Query("hour") hour: Int, @Query("minute") minute: Int): Call<UpdateScheduledPostTimeParser>

    /**
     * isPrivate is sent as "true" or "false" on every request.
     */
    @GET("api/allComments")
    fun allComments(@Query("scopeID") scopeId: String, @Query("streamId") streamId: String, @Query("isPrivate") isPrivate: Boolean): Call<AllCommentsParser>

    /**
     * A null parentId is left out of the query.
     */
    @POST("api/addComment")
    fun addComment(@Query("scopeID") scopeId: String, @Query("streamId") streamId: String, @Query("content") content: String,
                   @Query("parentId") parentId: String?, @Query("isAnonymous") isAnonymous: Boolean, @Query("isPrivate") isPrivate: Boolean): Call<AddCommentParser>

    @POST("api/pinComment")
    fun pinComment(@Query("scopeID") scopeId: String, @Query("commentId") commentId: String, @Query("pin") pin: Boolean): Call<AddCommentParser>

    /**
     * The reply uses AddCommentParser, the same parser as addComment and pinComment.
     */
    @GET("api/translateComment")
    fun translateComment(@Query("scopeID") scopeId: String, @Query("commentId") commentId: String, @Query("languageCode") languageCode: String): Call<AddCommentParser>

    @GET("api/reactedMembers")
    fun reactedMembers(@Query("scopeID") scopeId: String, @Query("streamId") streamId: String): Call<ReactedMembersParser>

    @POST("api/shareStream")
    fun shareStream(@Query("scopeID") scopeId: String, @Query("streamId") streamId: String, @Query("partitionId") partitionId: String,
                    @Query("move") move: Boolean): Call<GeneralResultParser>

    @POST("api/addTask")
    fun addTask(@Query("scopeID") scopeId: String, @Query("streamId") streamId: String, @Query("title") title: String): Call<AddTaskParser>

    /**
     * partitionId, title and fileId may be null and are then left out; content is always sent.
     */
    @POST("api/addStream")
    fun addStream(@Query("scopeID") scopeId: String, @Query("partitionId") partitionId: String?, @Query("type") type: String,
                  @Query("title") title: String?, @Query("content") content: String, @Query("fileId") fileId: String?): Call<SingleStreamParser>

    /**
     * title and campaignUrl are optional and are left out when null.
     */
    @POST("api/editStream")
    fun editStream(@Query("scopeID") scopeId: String, @Query("streamId") streamId: String, @Query("title") title: String?,
                   @Query("content") content: String, @Query("campaignUrl") campaignUrl: String?): Call<SingleStreamParser>

    @GET("api/broadcastUserDetails")
    fun broadcastUserDetails(@Query("scopeID") scopeId: String, @Query("streamId") streamId: String): Call<BroadcastUserDetailsParser>

    @POST("api/startBroadcast")
    fun startBroadcast(@Query("scopeID") scopeId: String, @Query("streamId") streamId: String): Call<StartBroadcastParser>

    /**
     * Takes only the since counter and no scope; the reply type comes from the wms package.
     */
    @GET("api/wms/poll")
    fun wmsPoll(@Query("since") since: Int): Call<com.zoho.zohopulse.wms.WmsPollParser>
}
