/*
 * Gives the meeting UI a composable that draws a member's avatar as their initials in a filled
 * circle, and it ignores the content-scale and boolean arguments.
 */
package com.zoho.zohopulse.main.event

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import com.zoho.rtcp_ui.domain.RTCPMeetingsMember
import com.zoho.zohopulse.commonUtils.CommonUtils

/** How the meeting screen shows a member: their initials in a circle. */
val memberProfilePicLoader: @Composable (RTCPMeetingsMember, Modifier, Alignment, ContentScale, Boolean) -> Unit =
    { member, modifier, alignment, _, _ ->
        Box(modifier.background(Color(0xFF1E88E5), CircleShape), contentAlignment = alignment) {
            // CommonUtils.getNameLogo turns the member's name into the shown text, drawn in white
            // on the blue circle and placed by the alignment passed in.
            Text(CommonUtils.getNameLogo(member.name), color = Color.White)
        }
    }
