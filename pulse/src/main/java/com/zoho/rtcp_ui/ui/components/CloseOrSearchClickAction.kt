/*
 * Wraps a callback as a no-argument function that forwards each call.
 */
package com.zoho.rtcp_ui.ui.components

private class CloseOrSearchClickAction(
    private val onCloseOrSearchClick: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        onCloseOrSearchClick()
    }
}
