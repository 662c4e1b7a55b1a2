package com.zoho.rtcp_ui.ui

/**
 * Second do-nothing header callback; as an object, one shared instance is reused each time.
 */
object NoOpHeaderActionTwo: () -> Unit {
    override fun invoke() {
    }
}
