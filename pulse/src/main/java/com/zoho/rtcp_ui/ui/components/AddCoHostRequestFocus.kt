/*
 * Suspending function that requests focus on the held FocusRequester, ignoring its scope argument.
 */
package com.zoho.rtcp_ui.ui.components

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

private class AddCoHostRequestFocus(
    private val focusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // This works only once the requester is attached to composed content.
        focusRequester.requestFocus()
    }
}
