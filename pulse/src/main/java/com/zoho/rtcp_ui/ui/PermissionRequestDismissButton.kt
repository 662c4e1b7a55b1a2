/*
 * Composable that renders just the dismiss label in lightOnPrimary with the labelLarge style. Any
 * click handling or spacing must come from wherever it is placed.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.zoho.rtcp_ui.ui.theme.labelLarge
import com.zoho.rtcp_ui.ui.theme.lightOnPrimary

private class PermissionRequestDismissButton(private val dismissButtonText: String) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(
            dismissButtonText,
            color = lightOnPrimary,
            style = labelLarge,
            modifier = Modifier
        )
    }
}
