/*
 * Draws the 24dp microphone icon using the image and color held in mutable reference cells, so
 * whoever owns the cells can change them between compositions.
 */
package com.zoho.rtcp_ui.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref

private class GroupCallMicIcon(
    private val micImageVector: Ref.ObjectRef<ImageVector>,
    private val micColor: Ref.LongRef
) : Function1<RowScope, Unit> {
    @Composable
    override fun invoke(p1: RowScope) {
        val modifier = Modifier.size(24.dp)
        val res = this.micImageVector.element

        Icon(
            imageVector = res,
            contentDescription = "mic_icon",
            modifier = modifier,
            tint = Color(this.micColor.element.toULong())
        )
    }
}
