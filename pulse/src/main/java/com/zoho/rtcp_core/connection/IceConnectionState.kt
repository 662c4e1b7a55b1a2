package com.zoho.rtcp_core.connection

/**
 * Lifecycle of the ICE connection.
 *
 * The normal happy path progresses top-to-bottom: a freshly-created connection
 * starts in [New], moves to [Checking] while ICE candidate pairs are probed,
 * settles in [Connected] once a working pair is found, and ends in [Completed]
 * once the agent has finished checking all candidates.
 *
 * The other states are failure / shutdown signals:
 * - [Failed] means ICE gave up.
 * - [Disconnected] is transient and may recover; treat as a "connection
 *   wobble" rather than a terminal error.
 * - [Closed] means the connection has been closed.
 **/
enum class IceConnectionState {
    New,
    Checking,
    Connected,
    Completed,
    Failed,
    Disconnected,
    Closed,
    /**
     * Count is not a lifecycle state: its ordinal, 7, equals the number of states declared before
     * it.
     */
    Count;
}
