package com.zoho.rtcp_ui.groupcall.data

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient

/**
 * Leaves or ends the meeting off the screen's lifecycle, so the request outlives the activity that
 * asked for it. A given "assignPrimaryAdminId" hands the host role to that member as the host
 * leaves; without it the host ends the meeting and anyone else leaves it.
 */
internal class EndRTCPMeetingWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val result = RTCPMeetingsClient.instance().endMeeting(inputData.getString("assignPrimaryAdminId"))
        return if (result.isSuccess) Result.success() else Result.failure()
    }
}
