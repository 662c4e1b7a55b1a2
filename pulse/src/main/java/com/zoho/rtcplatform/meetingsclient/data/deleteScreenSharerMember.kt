/*
 * Removes a member's screen-share entry from local storage when a screen-share-end response
 * arrives; a null conference or sharer id throws.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.data.wms.entities.HandleScreenShareEndResponse
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType

internal suspend fun RTCPMeetingsRepository.deleteScreenSharerMember(response: HandleScreenShareEndResponse) {
    localDataSource.deleteMeetingMember(response.conferenceId!!, response.screenSharerId!!, ViewType.SCREEN_SHARE)
}
