package com.zoho.rtcp_ui.ui

/**
 * Do-nothing ring-all header callback; as an object, the same instance is passed on every call.
 */
object NoOpRingAllAction: () -> Unit {
    override fun invoke() {
    }
}
