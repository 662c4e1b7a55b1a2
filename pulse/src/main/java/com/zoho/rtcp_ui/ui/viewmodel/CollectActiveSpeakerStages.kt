/*
 * Combines the stage-member and screen-share flows into one ordered map and splits it into the
 * view model's main stage player and its remaining stage players. If either lookup fails or
 * returns no flow, it returns without collecting anything. Otherwise collectLatest keeps running,
 * and each emission from either flow rebuilds the map and updates the main player, the stage
 * players and the picture-in-picture flag.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import com.zoho.rtcp_ui.RTCPUi
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsMember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

internal suspend fun CoroutineScope.collectActiveSpeakerStages(model: ActiveSpeakerViewModel) {
    val stagesResult = RTCPMeetingsClient.instance().getStageMembers()
    if (stagesResult.isSuccess) {
        val stages = stagesResult.data ?: return
        val screenShareResult = RTCPMeetingsClient.instance().getScreenShare()
        if (screenShareResult.isSuccess) {
            val screenShare = screenShareResult.data ?: return
            // Screen share entry (keyed with an "ss_" prefix) first, then the stage members in order
            combine(stages, screenShare) { stages, screenShare ->
                return@combine LinkedHashMap<String, RTCPMeetingsMember>().apply {
                    if (screenShare != null) {
                        // The prefix gives the sharer a key separate from their own stage entry,
                        // so both entries stay in the map.
                        put("ss_" + screenShare.rtcpUserId, screenShare)
                    }
                    // A null stage list leaves only the screen-share entry, if there is one.
                    stages?.forEach {
                        put(it.rtcpUserId, it)
                    }
                }
            }.collectLatest { memberMap ->
                if (memberMap.isNotEmpty()) {
                    // A missing configuration looks up a null key, which finds nothing, so the
                    // flag becomes true.
                    model.showLocalUserInPip.value =
                        !memberMap.containsKey(model.getRTCPMeetingsConfigurations()?.userId)

                    // With exactly 8 entries, none is promoted and all 8 stay in stagePlayers.
                    if (memberMap.size == 8) {
                        model.mainStagePlayer.value = null

                    } else if (memberMap.size > 2 && memberMap.values.first().isInSpotlight) {
                        model.mainStagePlayer.value = null

                    } else {
                        // Otherwise the first entry becomes the main player and is removed. For
                        // example, a screen share plus two members gives the share as main and two
                        // stage players.
                        model.mainStagePlayer.value =
                            memberMap.values.first()
                        memberMap.remove(memberMap.keys.first())
                    }
                    model.stagePlayers.value = memberMap
                }
                RTCPUi.instance().logger
            }
        }
    }
}
