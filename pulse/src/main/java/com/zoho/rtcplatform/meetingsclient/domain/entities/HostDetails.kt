/*
 * Pairs a host's name and id; either may be null.
 */
package com.zoho.rtcplatform.meetingsclient.domain.entities

data class HostDetails(val name: String?, val id: String?)
