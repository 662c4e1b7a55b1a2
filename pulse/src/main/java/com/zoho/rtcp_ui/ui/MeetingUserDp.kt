/*
 * Draws a meeting member's picture by passing the display options to a LoadUserImageUseCase built
 * over the shared MeetingService's repository. If the shared service or its repository is null,
 * nothing is drawn.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale

import com.zoho.rtcp_ui.domain.RTCPMeetingsMember
import com.zoho.rtcp_ui.groupcall.usecases.LoadUserImageUseCase
import com.zoho.rtcp_ui.ui.services.MeetingService

@Composable
fun MeetingUserDp(
    rtcpMeetingsMember: RTCPMeetingsMember,
    modifier: Modifier,
    alignment: Alignment = Alignment.Center,
    contentScale: ContentScale,
    thumbnail: Boolean = false,
){
    val meetingService = MeetingService.sharedInstance
    val meetingRepository = meetingService?.meetingRepository
    // Stays null unless both the service and its repository exist.
    val loadUserImageUseCase =
        if (meetingService != null && meetingRepository != null) {
            LoadUserImageUseCase(meetingRepository)
        } else {
            null
        }
    // When the use case is null, the safe call skips drawing.
    loadUserImageUseCase?.invoke(
        rtcpMeetingsMember, modifier, alignment, contentScale, thumbnail
    )
}
