package com.zoho.rtcp_ui.groupcall.data

fun MeetingRepository.endMeetingOnPhoneState() {
    endMeeting(null)
}
