/*
 * Holds the column adapter that converts a request type to and from a stored string.
 */
package com.zoho.rtcplatform

import com.squareup.sqldelight.ColumnAdapter
import com.zoho.rtcplatform.meetingsclient.domain.entities.RequestType

class RequestMemberEntity {
    class Adapter(
        val requestTypeAdapter: ColumnAdapter<RequestType, String>
    )

}
