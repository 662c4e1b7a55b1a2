/*
 * Holds TURN login details and server URLs, and toString prints all three.
 */
package com.zoho.rtcp_core.rtcp

class TurnServer(val userName: String, val credential: String, val servers: List<String>) {

    override fun toString(): String {
        return "userName = $userName; credential = $credential; servers = $servers"
    }

}
