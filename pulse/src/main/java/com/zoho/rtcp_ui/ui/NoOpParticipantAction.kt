/*
 * Callback of a flag and a string that does nothing when invoked.
 */
package com.zoho.rtcp_ui.ui

object NoOpParticipantAction: (Boolean, String) -> Unit {
    override fun invoke(p1: Boolean, p2: String) {

    }
}
