/*
 * Forwards a member's image request, with its modifier, alignment, content scale and thumbnail
 * flag, unchanged to the repository's loadUserImage. Because invoke is @Composable, it can only be
 * called from inside composition.
 */
package com.zoho.rtcp_ui.groupcall.usecases

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import com.zoho.rtcp_ui.domain.RTCPMeetingsMember
import com.zoho.rtcp_ui.groupcall.repository.BaseMeetingRepository

internal class LoadUserImageUseCase(private val meetingRepository: BaseMeetingRepository) {
    @Composable
    operator fun invoke(
        rtcpMeetingsMember: RTCPMeetingsMember,
        modifier: Modifier,
        alignment: Alignment,
        contentScale: ContentScale,
        thumbnail: Boolean
    ) {
        meetingRepository.loadUserImage(rtcpMeetingsMember, modifier, alignment, contentScale, thumbnail)
    }
}
