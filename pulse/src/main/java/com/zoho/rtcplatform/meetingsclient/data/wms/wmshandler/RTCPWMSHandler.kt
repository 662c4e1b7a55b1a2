/*
 * Pulls the "opr" field from an incoming JSON message and passes it, with the whole message
 * re-serialized as text, to the protocol's onMessage.
 */
package com.zoho.rtcplatform.meetingsclient.data.wms.wmshandler

import com.zoho.rtcplatform.meetingsclient.domain.rtcpJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

internal class RTCPWMSHandler(private var protocol: RTCPWMSHandlerProtocol) {

    fun onMessage(jsonObject: JsonObject?) {
        jsonObject ?: return
        // A null message or one without "opr" is dropped without notice.
        val opr = jsonObject.takeIf { it.containsKey("opr") }?.let { rtcpJson.decodeFromJsonElement<String>(it["opr"]!!) }
        opr ?: return
        protocol.onMessage(opr, jsonObject.toString())
    }
}
