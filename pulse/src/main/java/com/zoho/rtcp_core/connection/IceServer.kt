/*
 * Wraps a WebRTC PeerConnection.IceServer, built either directly from a native instance or from
 * URLs and credentials through the native builder, and prints as that native server.
 */
package com.zoho.rtcp_core.connection

/**
 * An `IceServer` represents the STUN and TURN servers that will
 * be used when gathering ICE candidates.
**/
class IceServer(val native: org.webrtc.PeerConnection.IceServer) {
    /**
     * Every optional argument is handed to the builder even at its default, so empty strings and
     * null lists go through as given, and the policy is converted with asNative first.
     */
    constructor(
        urls: List<String>,
        username: String = "",
        password: String = "",
        tlsCertPolicy: TlsCertPolicy = TlsCertPolicy.TlsCertPolicySecure,
        hostname: String = "",
        tlsAlpnProtocols: List<String>? = null,
        tlsEllipticCurves: List<String>?  = null
    ) : this(org.webrtc.PeerConnection.IceServer.builder(urls)
        .setUsername(username)
        .setPassword(password)
        .setTlsCertPolicy(tlsCertPolicy.asNative())
        .setHostname(hostname)
        .setTlsAlpnProtocols(tlsAlpnProtocols)
        .setTlsEllipticCurves(tlsEllipticCurves)
        .createIceServer()
    )

    override fun toString(): String = native.toString()
}
