/*
 * Routes one real-time message, given as JSON text, to the screen or shared counter it concerns.
 * handleWms is the single entry point. It drops text that is not a JSON object, reads activityType
 * and passes the message to handleWithActivityType. That step updates request, moderation and
 * report counts held on AppController and refreshes the drawer, or notifies the visible activity
 * or fragment. The raw text then goes to a visible StatusActivity, and any secondaryTabs counts
 * are pushed to the navigation drawer.
 */
package com.zoho.zohopulse.wms

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.zoho.zohopulse.ParentActivity
import com.zoho.zohopulse.apiUtils.ConnectAPIHandler
import com.zoho.zohopulse.apiUtils.DownloadManagerFile
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.CommonUtils
import com.zoho.zohopulse.commonUtils.UtilityFunctions
import com.zoho.zohopulse.commonUtils.doSafeCall
import com.zoho.zohopulse.main.BaseActivity
import com.zoho.zohopulse.main.FeedMainActivity
import com.zoho.zohopulse.main.NotificationsListActivity
import com.zoho.zohopulse.main.StatusActivity
import com.zoho.zohopulse.main.event.BroadcastRedirectActivity
import com.zoho.zohopulse.main.townhall.TownhallQuestionActivity
import com.zoho.zohopulse.moderation.AllModerationActivity
import com.zoho.zohopulse.volley.AppController
import java.util.Locale
import org.json.JSONObject

object WMSUtils {


    /**
     * The steps run in a fixed order: validate, dispatch on activityType, forward to
     * StatusActivity, then update tab badges. Type handlers have therefore already changed the
     * counters before the secondaryTabs counts are applied.
     */
    fun handleWms(context: Context, wmsResponse: String) {
        // Returns without any effect unless the isJSONObject extension accepts the text, so the
        // JSONObject constructor below is only reached for text that passed that check.
        if (!with(UtilityFunctions) { wmsResponse.isJSONObject() }) return
        val jsonObject = JSONObject(wmsResponse)
        // A missing activityType becomes the empty string, which matches no branch in the dispatch
        // and so only the StatusActivity and secondaryTabs steps can act.
        val activityType = jsonObject.optString("activityType", "")
        val currentActivity = AppController.getInstance().currentActivity

        //Activity Type based calling methods
        handleWithActivityType(activityType, context, jsonObject, wmsResponse)

        // The type check uses the activity captured before dispatch, while the call inside
        // re-reads the current activity from AppController.
        if (currentActivity is StatusActivity) {
            val currentActivity = AppController.getInstance().currentActivity
            (currentActivity as StatusActivity).receiveMessageFromWMS(wmsResponse)
        }
        checkForSecondaryTabs(context, jsonObject)
    }


    /**
     * Each entry of secondaryTabs that has a "type" key updates the drawer badge of that type. A
     * missing count reads as 0, so an entry with a type but no count sets its badge to 0. Entries
     * without "type" are skipped, and nothing happens when the context is not a BaseActivity or
     * has no drawer.
     */
    private fun checkForSecondaryTabs(context: Context, jsonObject: JSONObject) = doSafeCall ({
        if (jsonObject.has("secondaryTabs") && context is BaseActivity) {
            val secondaryTabs = jsonObject.getJSONArray("secondaryTabs")
            val length = secondaryTabs.length()
            for (i in 0 until length) {
                val tabObj = secondaryTabs.getJSONObject(i)
                if (tabObj.has("type")) {
                    val type = tabObj.optString("type")
                    val count = tabObj.optInt("count")
                    if (context is BaseActivity && context.drawerFragment != null) {
                        context.drawerFragment.updateCountIntNavigation(type, count)
                    }
                }
            }
        }
    })

    /**
     * Chooses one handler per activityType and reads shared state up front: whether the message's
     * scope matches the current scope, the fragment in fragment_container and the current
     * activity. Nested functions group the counter updates that several types share.
     */
    private fun handleWithActivityType(
        activityType: String,
        context: Context,
        jsonObject: JSONObject,
        wmsResponse: String
    ) = doSafeCall ({

        val scopeId = jsonObject.optString("scopeId", "")
        val currentScopeId = AppController.getInstance().currentScopeId
        // The comparison ignores case, so a scopeId of "ABC" matches a current scope of "abc". A
        // message without scopeId compares as the empty string.
        val sameScope = scopeId.equals(currentScopeId, ignoreCase = true)
        var fragment: Fragment? = null
        // Stays null when the context is not a BaseActivity, so every later fragment type check
        // fails for other contexts.
        fragment =
            if (context is BaseActivity) context.supportFragmentManager
                .findFragmentById(R.id.fragment_container) as Fragment? else null
        val currentActivity = AppController.getInstance().currentActivity

        // requestsCount is written only when it is zero or more, so a missing key (read as -1)
        // keeps the previous value. For example, requestsCount 3 with 5 awaiting posts makes the
        // moderation total 8.
        fun requestsTail() {
            if (jsonObject.optInt("requestsCount", -1) >= 0) {
                AppController.awaitingRequestsCount =
                    jsonObject.optInt("requestsCount", -1)
            }
            AppController.awaitingModerationCount =
                (AppController.awaitingModerationPostCount
                        + AppController.awaitingRequestsCount)
            // The drawer redraw is posted to the UI thread, and only when a drawer fragment
            // exists.
            if (context is BaseActivity && context.drawerFragment != null) context.runOnUiThread { context.drawerFragment.updateNotificationCount() }
        }

        // A value of -1 means the key is absent and leaves that counter unchanged. An explicit 0
        // still clears it.
        fun moderationTail() {
            val moderationCount =
                jsonObject.optInt("moderationCount", -1)
            if (moderationCount != -1) {
                AppController.awaitingModerationCount = moderationCount
            }

            val myModerationCount =
                jsonObject.optInt("myModerationCount", -1)
            if (myModerationCount != -1) {
                AppController.underModerationCount = myModerationCount
            }
            // Unlike requestsTail, this branch does not check drawerFragment for null before
            // posting the redraw.
            if (context is BaseActivity)
                context.runOnUiThread { context.drawerFragment.updateNotificationCount() }
        }

        // Missing report keys read as 0, so any message of these types resets an absent count to
        // zero instead of keeping it. The drawer reload is called on the current thread.
        fun reportTail() {
            AppController.reportPostsCount = jsonObject.optInt("reportPostsCount", 0)
            AppController.reportUsersCount = jsonObject.optInt("reportUsersCount", 0)
            if (context is BaseActivity) context.drawerFragment.loadReportModCount()
        }

        // Acts only when a TownhallQuestionActivity is showing a stream whose id matches streamId,
        // ignoring case. A null id on the view model makes the comparison null, and null is not
        // true.
        fun townhallTail() {
            if (currentActivity is TownhallQuestionActivity) {
                if (currentActivity.streamViewModel.streamId
                        ?.equals(jsonObject.optString("streamId", ""), ignoreCase = true) == true
                ) {
                    var wmsIndicatorTxt: String? = null
                    if (jsonObject
                            .optString(
                                "activityType",
                                ""
                            ) == "NEW_COMMENT"
                    ) {
                        // The placeholder token in the resource text becomes the lowercased word
                        // "answer" when commentType is ANSWER, and "comment" otherwise.
                        wmsIndicatorTxt = context
                            .getString(R.string.wms_added)
                            .replace(
                                "*^\$@_APPTYPE_*^\$@",
                                if (jsonObject
                                        .optString("commentType", "") == "ANSWER"
                                )
                                    context
                                        .getString(R.string.answer).lowercase(Locale.getDefault())
                                else
                                    context
                                        .getString(R.string.comment).lowercase(Locale.getDefault())
                            )
                    } else if (jsonObject
                            .optString(
                                "activityType",
                                ""
                            ) == "COMMENT_EDIT"
                    ) {
                        wmsIndicatorTxt =
                            context.getString(R.string.wms_edited).replace(
                                "*^\$@_APPTYPE_*^\$@",
                                if (jsonObject
                                        .optString("commentType", "") == "ANSWER"
                                )
                                    context
                                        .getString(R.string.answer).lowercase(Locale.getDefault())
                                else
                                    context
                                        .getString(R.string.comment).lowercase(Locale.getDefault())
                            )
                    }
                    // Because this tail runs only for NEW_COMMENT and COMMENT_EDIT, one of the two
                    // branches above has already set the text.
                    currentActivity.setWmsIndicatorText(wmsIndicatorTxt)
                }
            }
        }

        // Any activityType not listed here has no effect in this function.
        when (activityType) {
            "CANCEL_REQUEST_TO_JOIN", "REQUEST_TO_JOIN_GROUP" -> requestsTail()

            "COMMENT_APPROVED", "MODERATION_COMMENT", "MODERATION_COMMENT_DELETE",
            "MODERATION_STREAM_DELETE", "MODERATION_STREAM", "DELETE_STREAM", "STREAM_APPROVED" ->
                moderationTail()

            "REPORT_COMMENT", "REPORT_STREAM", "REPORT_USER" -> reportTail()

            "NEW_STREAM" -> {
                //Handle new stream WMS only if current scope is visible and on My Feed Fragment page
                if (fragment is FeedMainActivity) {
                    // A new stream reaches the feed only when that fragment is in the container
                    // and the message belongs to the scope now in view.
                    if (sameScope) fragment.handleNewStreamWMSMsg()
                }
            }

            "NEW_COMMENT", "COMMENT_EDIT" -> townhallTail()

            "BROADCAST_END" -> if (currentActivity is BroadcastRedirectActivity) {
                // The stream to hide is taken from streamId, and is empty when the key is absent.
                currentActivity.hideButton(
                    jsonObject.optString("streamId", "")
                )
            }

            "ACCEPT_ALL_MEMBER_TO_JOIN" -> {
                    // The visible moderation screen gets the raw JSON text rather than the parsed
                    // object.
                    if (AppController.getInstance().currentActivity is AllModerationActivity) {
                        val currentActivity =
                            AppController.getInstance().currentActivity as AllModerationActivity
                        currentActivity.wmsMessage(wmsResponse)
                    }
                    // countMap is read as a string and parsed again. Its keys are the user name
                    // wrapped in a backslash and a quote on each side, so for lastParticipatedUser
                    // abc the key looked up is \"abc\". The request count changes only when that
                    // key exists.
                    if (jsonObject.optString("countMap", null) != null) {
                        if (jsonObject.optString("lastParticipatedUser", "")
                                .isNotEmpty() && JSONObject(
                                jsonObject.getString("countMap")
                            ).has(
                                "\\\"" + jsonObject.optString(
                                    "lastParticipatedUser",
                                    ""
                                ) + "\\\""
                            )
                        ) AppController.awaitingRequestsCount =
                            JSONObject(jsonObject.getString("countMap"))
                                .getInt(
                                    "\\\"" + jsonObject.optString(
                                        "lastParticipatedUser",
                                        ""
                                    ) + "\\\""
                                )
                    }
                    // The total is recomputed even when countMap is absent, using whatever request
                    // count is already stored.
                    AppController.awaitingModerationCount =
                        (AppController.awaitingModerationPostCount
                                + AppController.awaitingRequestsCount)
                    if (context is BaseActivity) context.runOnUiThread { context.drawerFragment.updateNotificationCount() }
            }

            "READ_NOTIFICATION", "DELETE_NOTIFICATION" -> {
                    // READ and DELETE both refresh the open notification list, but only these two
                    // also clear the matching system notification. UNREAD does the refresh alone.
                    if (fragment is NotificationsListActivity) {
                        fragment.updateNotificationFromWMS(jsonObject)
                    }
                    CommonUtils().cancelNotificationFromDrawer(jsonObject)
            }

            "UNREAD_NOTIFICATION" -> if (fragment is NotificationsListActivity) fragment.updateNotificationFromWMS(
                jsonObject
            )

            "ARTICLE_EXPORT" -> {
                // The snackbar appears only over a ParentActivity. Its click handler reads the
                // scope id when tapped, not when the message arrived.
                if (currentActivity is ParentActivity) {
                    currentActivity.toastMsgSnackBarWithClick(
                        currentActivity,
                        context.getString(R.string.download),
                        context.getString(R.string.download_export_file),
                        View.OnClickListener {
                            val exportBundle = Bundle()
                            exportBundle.putString(
                                "exportId",
                                jsonObject.optString("exportId")
                            )
                            exportBundle.putString(
                                "scopeID",
                                AppController.getInstance().currentScopeId
                            )
                            // The download is named after the message title plus ".pdf", so a
                            // missing title yields just ".pdf".
                            val requestUrl = ConnectAPIHandler.exportToPdf(exportBundle)
                            DownloadManagerFile().downloadFile(
                                jsonObject.optString("exportId"),
                                requestUrl,
                                currentActivity,
                                jsonObject.optString("title") + ".pdf"
                            )
                        },
                        R.color.pin_post_snack_bar_bg,
                        R.color.pin_post_snack_bar_txt,
                        R.drawable.ic_download
                    )
                }
            }
        }

    })
}
