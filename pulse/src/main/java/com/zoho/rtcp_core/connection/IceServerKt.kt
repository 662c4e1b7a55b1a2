/*
 * Maps each TlsCertPolicy case one-to-one onto the WebRTC constant that IceServer's builder
 * expects.
 */
@file:JvmName("IceServerKt")

package com.zoho.rtcp_core.connection

internal fun TlsCertPolicy.asNative(): org.webrtc.PeerConnection.TlsCertPolicy = when (this) {
    TlsCertPolicy.TlsCertPolicySecure -> org.webrtc.PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE
    TlsCertPolicy.TlsCertPolicyInsecureNoCheck -> org.webrtc.PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_INSECURE_NO_CHECK
}
