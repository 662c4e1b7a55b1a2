/*
 * Adapts the admit-all callback into a plain function, forwarding each call.
 */
package com.zoho.rtcp_ui.ui.components

private class HostWaitingRoomAdmitAllClick (
    private val admitAllClickAction: () -> Unit
) : () -> Unit {
    override fun invoke() {
        admitAllClickAction()
    }
}
