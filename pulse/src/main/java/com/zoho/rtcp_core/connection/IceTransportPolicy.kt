package com.zoho.rtcp_core.connection

/**
 * The `IceTransportPolicy` determines the policy used to generate
 * local ICE candidates.
 *
 * There are four options:
 * - [None] (ice transport is disabled),
 * - [Relay] (only TURN candidates will be gathered),
 * - [NoHost] (no host candidates are included, but TURN candidates are fine),
 * - and [All].
 *
 * Each mode has security implications.  The [All] and [NoHost] modes allow the
 * host's IP address to be sent to the peer.  The [Relay] mode will cause only
 * the TURN server's IP address to be revealed to the peer.
 **/
enum class IceTransportPolicy {
    /**
     * With None no local candidates are gathered, unlike Relay, which still offers TURN
     * candidates.
     */
    None,
    Relay,
    NoHost,
    All
}
