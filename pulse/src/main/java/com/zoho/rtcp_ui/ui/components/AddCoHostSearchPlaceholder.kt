/*
 * Draws the search field's placeholder inside a 16dp-padded Box aligned top-start. It shows a
 * localized hint only while the query is empty, then draws the passed-in content on top.
 */
package com.zoho.rtcp_ui.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.toLowerCase
import androidx.compose.ui.unit.dp
import com.zoho.rtcp_ui.R
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole

private class AddCoHostSearchPlaceholder(
    private val searchQuery: String
) : Function1<@Composable () -> Unit, Unit> {

    @Composable
    override fun invoke(p1: @Composable () -> Unit) {
        val modifier = Modifier.padding(16.dp)
        val textFieldValue = searchQuery
        val boxStart = Alignment.TopStart
        Box(modifier, boxStart) {
            val emptySearch = textFieldValue.isEmpty()

            // Add hint text when text is empty
            if (emptySearch) {
                // Uses the participant role's collective name when details exist, else its raw
                // value. The result is lowercased for the current locale before it goes into the
                // hint string.
                val hintText = (MemberRole.PARTICIPANT.details?.collectiveName
                    ?: MemberRole.PARTICIPANT.value).toLowerCase(Locale.current)

                Text(
                    text = stringResource(R.string.meeting_participants_search, hintText)
                )
            }
            // Drawn after the hint so it stacks above it in the Box.
            p1()
        }
    }
}
