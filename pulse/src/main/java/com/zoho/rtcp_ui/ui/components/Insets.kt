package com.zoho.rtcp_ui.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Padding from the given system-bar insets (top and bottom as asked) plus the additional padding,
 * in the form the top bars and sheets ask for it.
 */
@Composable
internal fun rememberInsetsPaddingValues(
    insets: WindowInsets,
    applyTop: Boolean = false,
    applyBottom: Boolean = false,
    additionalStart: Dp = 0.dp,
    additionalTop: Dp = 0.dp,
    additionalEnd: Dp = 0.dp,
    additionalBottom: Dp = 0.dp
): PaddingValues {
    val barPadding = insets.asPaddingValues()
    return PaddingValues(
        start = additionalStart,
        top = additionalTop + if (applyTop) barPadding.calculateTopPadding() else 0.dp,
        end = additionalEnd,
        bottom = additionalBottom + if (applyBottom) barPadding.calculateBottomPadding() else 0.dp
    )
}
