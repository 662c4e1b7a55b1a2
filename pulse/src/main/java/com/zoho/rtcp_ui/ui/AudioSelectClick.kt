/*
 * Wraps an audio-select callback as a function object that calls it unchanged.
 */
package com.zoho.rtcp_ui.ui

internal class AudioSelectClick(
    private val audioSelectClickAction: () -> Unit
) : () -> Unit {
    override fun invoke() {
        audioSelectClickAction()
    }
}
