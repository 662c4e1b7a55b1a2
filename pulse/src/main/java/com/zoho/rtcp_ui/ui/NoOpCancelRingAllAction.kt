package com.zoho.rtcp_ui.ui

/**
 * Do-nothing cancel-ring-all callback; as an object, one shared instance is reused each time.
 */
object NoOpCancelRingAllAction: () -> Unit {
    override fun invoke() {
    }
}
