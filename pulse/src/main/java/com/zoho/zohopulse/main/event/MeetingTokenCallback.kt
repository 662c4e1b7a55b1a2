/*
 * After the IAM token fetch succeeds, builds a meeting session on the IO dispatcher and either
 * starts or joins it, depending on activity.canStart. Inputs come from the activity's
 * broadcastObject (userOTP, confkey, userId), the stream model's confkey as a fallback, the IAM
 * token and build constants. The session result is stored in activity.rtcpMeetingResult. On
 * success, the leave-confirmation callback and actions are set before starting or joining. Most
 * failure paths clear the binding's isBroadcastCall flag.
 */
package com.zoho.zohopulse.main.event

import android.net.Uri
import android.os.Bundle
import com.zoho.rtcp_ui.domain.RTCPMeetingsRemoteConfigs
import com.zoho.rtcp_ui.domain.RTCPMeetingsUiResult
import com.zoho.zohopulse.callback.IAMSupportCallback
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.CommonUtilUI
import com.zoho.zohopulse.commonUtils.LoggerUtil
import com.zoho.zohopulse.commonUtils.NetworkUtil
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.commonUtils.constants.BuildConstants
import com.zoho.zohopulse.flavourSpecific.IAMSDKUtils
import com.zoho.zohopulse.volley.AppController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handles IAM token fetch callback for starting or joining a meeting.
 */
class MeetingTokenCallback(
    private val activity: BroadcastRedirectActivity
) : IAMSupportCallback {

    /** Nothing to do when the token fetch is initiated. */
    override fun onTokenFetchInitiated() { }

    /**
     * Called when token fetch completes successfully.
     * Initializes the meeting session and starts or joins based on `canStart`.
     */
    override fun onTokenFetchCompleted(bundle: Bundle) {
        try {
            activity.rtcpUi.setRTCPMemberProfilePicLoader(memberProfilePicLoader)
            // When offline, no coroutine starts. The flag is reset and a toast is shown on the
            // calling thread.
            if (NetworkUtil.isInternetavailable(activity)) {
                try {
                    // The session work runs on the IO dispatcher. The enclosing try only covers
                    // starting the coroutine; the try inside it catches what the session work throws.
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                        val rtcpUi = activity.rtcpUi
                        val context = AppController.getInstance()
                        // These !! assertions throw when the response lacks userOTP or userId, or
                        // when both confkeys are null. The catch inside the coroutine then resets
                        // isBroadcastCall.
                        val eventId = activity.broadcastObject?.userOTP!!
                        // The stream model's confkey is used only when the response's confkey is
                        // null, not when it is empty.
                        val streamId = (activity.broadcastObject?.confkey
                            ?: activity.broadcastEventViewModel?.streamModel?.value?.broadcast?.confkey)!!
                        val userName = activity.broadcastObject?.userId!!
                        val accessToken = IAMSDKUtils(AppController.getInstance()).getToken(
                            AppController.getInstance()
                        )
                        // Keeps only the authority, meaning host plus any port, of PULSE_API_URL.
                        // Path and query are dropped and the scheme is forced to https.
                        val baseURL = "https://${Uri.parse(BuildConstants.PULSE_API_URL).authority!!}"
                        val appName = AppController.getInstance().getString(R.string.app_name)
                        // True exactly when a custom domain is configured. It is passed as the
                        // third RemoteConfigs argument.
                        val useOnlyBaseUrl =
                            if (BuildConstants.customDomain.isNotEmpty()) true else false
                        activity.rtcpMeetingResult = rtcpUi.initMeetingSession(
                            context,
                            eventId,
                            streamId,
                            userName,
                            accessToken,
                            RTCPMeetingsRemoteConfigs(baseURL, appName, useOnlyBaseUrl)
                        )
                        val results = activity.rtcpMeetingResult
                        // A null result shows nothing and leaves isBroadcastCall unchanged.
                        if (results != null) {
                            if (results.isSuccess) {
                                val onMeetingStarted = results.data
                                try {
                                    // Runs on the IO thread. If an exception happens here,
                                    // isBroadcastCall stays set; once the flag is cleared, a
                                    // failure in start or join is only logged.
                                    activity.rtcpUi.setAskConfirmationBeforeLeave(ConfirmLeaveCallback)
                                    activity.setRTCPActions()
                                    activity.broadcastRedirectBinding.isBroadcastCall = false
                                    // The analytics label follows the same canStart choice as the
                                    // call below.
                                    activity.addAnalyticsEvent(if (activity.canStart) "Start" else "Join")
                                    if (activity.canStart) {
                                        activity.rtcpUi.startMeeting(
                                            activity.broadcastEventViewModel?.streamModel?.value
                                                ?.title ?: "",
                                            false
                                        )
                                    } else {
                                        activity.rtcpUi.joinMeeting(false, false)
                                    }
                                } catch (ex: Exception) {
                                    PrintStackTrack.printStackTrack(ex)
                                }
                            }
                            // This is a separate check rather than an else. Since results does not
                            // change in between, exactly one branch runs.
                            if (!results.isSuccess) {
                                activity.broadcastRedirectBinding.isBroadcastCall = false
                                // If the error is not an RTCPMeetingsUiResult.Error, the cast
                                // throws and is handled by the coroutine's catch.
                                val onMeetingError = results.error as RTCPMeetingsUiResult.Error
                                LoggerUtil.largeLogger("MeetingTokenCallback", onMeetingError.toString())
                                // Posted to the UI thread because this code runs on the IO
                                // dispatcher.
                                activity.runOnUiThread { CommonUtilUI.showToast(activity.getString(R.string.something_went_wrong)) }
                            }
                        }
                        } catch (ex: Exception) {
                            // Catches the null assertions, session-initialization failures and the
                            // error cast.
                            activity.broadcastRedirectBinding.isBroadcastCall = false
                            PrintStackTrack.printStackTrack(ex)
                        }
                    }
                } catch (ex: Exception) {
                    activity.broadcastRedirectBinding.isBroadcastCall = false
                    PrintStackTrack.printStackTrack(ex)
                }
            } else {
                activity.broadcastRedirectBinding.isBroadcastCall = false
                // Unlike the toast inside the coroutine, this one is shown on whatever thread
                // delivered the callback.
                CommonUtilUI.showToast(activity.getResources().getString(R.string.network_not_available))
            }
        } catch (ex: Exception) {
            // Covers failures before the coroutine exists, such as setting the profile-pic loader
            // or checking the network.
            activity.broadcastRedirectBinding.isBroadcastCall = false
            PrintStackTrack.printStackTrack(ex)
        }
    }

    /**
     * Called when token fetch fails.
     * Resets broadcast call flag and logs the exception.
     */
    override fun onTokenFetchFailed(e: Exception, name: String, desc: String) {
        // Only resets the flag and logs; the user sees no message.
        activity.broadcastRedirectBinding.isBroadcastCall = false
        PrintStackTrack.printStackTrack(e)
    }
}
