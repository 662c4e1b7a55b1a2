package com.zoho.rtcp_core.connection

/**
 * Lifecycle of ICE candidate gathering.
 *
 * - [New] : gathering has not started yet.
 * - [Gathering] : the connection is actively probing STUN / TURN servers
 *   and local interfaces for candidates.
 * - [Complete] : the agent has produced all candidates it can right now.
 **/
enum class IceGatheringState {
    /**
     * Declaration order follows the gathering lifecycle, from not started to complete.
     */
    New,
    Gathering,
    Complete;
}
