/*
 * Bundles column adapters that convert member view type, member type and role to and from stored
 * strings.
 */
package com.zoho.rtcplatform

import com.squareup.sqldelight.ColumnAdapter
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType

class MeetingsMemberEntity {
    /**
     * Handed to RTCPMeetingsDatabase invoke when building the database.
     */
    class Adapter(
        val viewTypeAdapter: ColumnAdapter<ViewType, String>,
        val memberTypeAdapter: ColumnAdapter<MemberType, String>,
        val roleAdapter: ColumnAdapter<MemberRole, String>
    )
}
