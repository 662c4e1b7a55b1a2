/*
 * Adapts the close-or-search callback into a plain function, forwarding each call.
 */
package com.zoho.rtcp_ui.ui.components

private class AddCoHostCloseClick(
    private val onCloseOrSearchClick: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        onCloseOrSearchClick()
    }
}
