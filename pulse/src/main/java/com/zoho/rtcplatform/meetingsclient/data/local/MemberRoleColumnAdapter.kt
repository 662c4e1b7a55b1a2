/*
 * Lets SQLDelight keep a MemberRole in a text column: encode writes the value property, and decode
 * hands the stored text to MemberRole.actualValueOf.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.ColumnAdapter
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole

class MemberRoleColumnAdapter : ColumnAdapter<MemberRole, String> {
    /**
     * What happens to text that matches no role is decided by actualValueOf.
     */
    override fun decode(databaseValue: String): MemberRole {
        return MemberRole.actualValueOf(databaseValue)
    }

    override fun encode(value: MemberRole): String {
        return value.value
    }
}
