/*
 * A data class holding one nullable id, with generated equality and copy.
 */
package com.zoho.rtcplatform.meetingsclient.domain.entities

data class CreatorDetails(val id: String?)
