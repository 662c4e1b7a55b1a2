/*
 * Pairs a list of ICE candidate strings with a reconnection flag.
 */
package com.zoho.rtcplatform.meetingsclient.webrtcconnection

data class SetAnswerData(
    val iceCandidates:List<String>,
    val reconnection:Boolean,
)
