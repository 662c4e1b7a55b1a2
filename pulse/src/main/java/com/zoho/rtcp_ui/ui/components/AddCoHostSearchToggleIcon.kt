/*
 * Draws the 24dp search-bar toggle icon tinted lightOnPrimary: a close icon while the search is
 * open, a search icon otherwise.
 */
package com.zoho.rtcp_ui.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zoho.rtcp_ui.ui.theme.lightOnPrimary

private class AddCoHostSearchToggleIcon(
    private val searchOpen: Boolean
) : Function1<RowScope, Unit> {
    @Composable
    override fun invoke(p1: RowScope) {
        val modifier = Modifier.size(24.dp)
        // searchOpen is fixed at construction, so the icon changes only when a new instance is
        // built with the other value.
        val res = if (searchOpen) Icons.Rounded.Close else Icons.Rounded.Search

        Icon(
            imageVector = res,
            contentDescription = "back_icon",
            modifier = modifier,
            tint = lightOnPrimary
        )
    }
}
