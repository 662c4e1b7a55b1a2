/*
 * Wraps a TURN server's servers, user name and credential into a single-entry ICE server list.
 */
package com.zoho.rtcplatform.meetingsclient.webrtcconnection

import com.zoho.rtcp_core.connection.IceServer
import com.zoho.rtcp_core.rtcp.TurnServer

fun TurnServer.toIceServersList(): List<IceServer> =
    ArrayList<IceServer>().apply { add(IceServer(servers, userName, credential)) }
