/*
 * Lets SQLDelight keep a MemberType in a text column by writing its value property and reading the
 * text back through MemberType.actualValueOf.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.ColumnAdapter
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberType

class MemberTypeColumnAdapter : ColumnAdapter<MemberType, String> {
    /**
     * What happens to text that matches no type is decided by actualValueOf.
     */
    override fun decode(databaseValue: String): MemberType = MemberType.actualValueOf(databaseValue)
    override fun encode(value: MemberType): String = value.value
}
