/*
 * Draws the surroundings of a search text field: a padded box that holds the editable text, with a
 * faded hint overlaid while the shared query state is empty. Because the query is read inside the
 * composable, the hint appears or disappears on recomposition as the text changes.
 */
package com.zoho.rtcp_ui.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.toLowerCase
import androidx.compose.ui.unit.dp

import com.zoho.rtcp_ui.R
import com.zoho.rtcp_ui.ui.theme.bodyLarge
import com.zoho.rtcp_ui.ui.theme.lightOnPrimary
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole

private class SearchFieldDecorator(
    val searchQuery: MutableState<String>
) {
    @Composable
    operator fun invoke(innerTextField: @Composable (() -> Unit)) {
        Box(
            modifier = Modifier.padding(top = 12.dp, bottom = 12.dp, start = 8.dp, end = 0.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Placeholder shown while the query is empty
            if (searchQuery.value.isEmpty()) {
                // The hint's noun is the participant role's collective name if details exist,
                // otherwise its raw value, lowercased in the current locale.
                val role = MemberRole.PARTICIPANT
                Text(
                    text = stringResource(
                        R.string.meeting_participants_search,
                        (role.details?.collectiveName ?: role.value).toLowerCase(Locale.current)
                    ),
                    modifier = Modifier
                        .alpha(0.4f),
                    color = lightOnPrimary,
                    style = bodyLarge
                )
            }

            // The editable text is drawn after the hint, so it sits above the hint in the box.
            innerTextField()
        }
    }
}
