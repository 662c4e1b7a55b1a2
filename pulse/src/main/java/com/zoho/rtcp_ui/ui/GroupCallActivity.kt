package com.zoho.rtcp_ui.ui

import android.app.Activity
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.zoho.rtcp_ui.ui.services.MeetingService

/**
 * Hosts the meeting screens. MeetingService starts it with the view type in the intent; when it is
 * brought back from the notification or by RTCPUi.openMeetingView the intent carries none, and the
 * view type the meeting has reached (kept by the service's repository) picks the screen.
 */
class GroupCallActivity : ComponentActivity() {

    companion object {
        // The screen on show, for the view models and the service that close it.
        var activity: Activity? = null
            private set
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = this
        val viewType = intent?.getStringExtra("viewType")
            ?: MeetingService.sharedInstance?.meetingRepository?.getViewType()
        setContent { GroupCallContent(viewType, this).invoke() }
    }

    override fun onDestroy() {
        if (activity === this) activity = null
        super.onDestroy()
    }
}
