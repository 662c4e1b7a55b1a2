/*
 * Lets SQLDelight keep a ViewType in a text column: encode writes the value property, and decode
 * hands the stored text to ViewType.actualValueOf.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.ColumnAdapter
import com.zoho.rtcplatform.meetingsclient.domain.entities.ViewType

class ViewTypeColumnAdapter : ColumnAdapter<ViewType, String> {
    /**
     * What happens to text that matches no view type is decided by actualValueOf.
     */
    override fun decode(databaseValue: String): ViewType {
        return ViewType.actualValueOf(databaseValue)
    }

    override fun encode(value: ViewType): String {
        return value.value
    }
}
