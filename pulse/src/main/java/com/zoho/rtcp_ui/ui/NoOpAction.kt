/*
 * Function object that does nothing when invoked and returns Unit.
 */
package com.zoho.rtcp_ui.ui

private object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
