package com.zoho.rtcp_ui.ui

/**
 * Do-nothing header callback; as an object, the same instance is passed on every call.
 */
object NoOpHeaderActionOne: () -> Unit {
    override fun invoke() {
    }
}
