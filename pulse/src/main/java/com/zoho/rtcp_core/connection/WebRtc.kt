package com.zoho.rtcp_core.connection

import org.webrtc.EglBase
import org.webrtc.PeerConnectionFactory

/**
 * The one peer connection factory and the root EGL context shared by every connection and renderer.
 * dispose() releases both; the next use builds them again.
 */
object WebRtc {
    private var factory: PeerConnectionFactory? = null
    private var rootEglBase: EglBase? = null

    val peerConnectionFactory: PeerConnectionFactory
        @Synchronized get() = factory ?: PeerConnectionFactory.builder().createPeerConnectionFactory().also { factory = it }

    @Synchronized
    fun getRootEglBase(): EglBase = rootEglBase ?: EglBase.create().also { rootEglBase = it }

    @Synchronized
    fun dispose() {
        factory?.dispose()
        factory = null
        rootEglBase?.release()
        rootEglBase = null
    }
}
