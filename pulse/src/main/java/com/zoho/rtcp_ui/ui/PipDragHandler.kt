/*
 * Moves a picture-in-picture view by drag deltas. X moves freely, while Y is clamped between the
 * two given bounds.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

private class PipDragHandler(
    private val offsetX: MutableState<Float>,
    private val offsetY: MutableState<Float>,
    private val offsetYLowerBound: Float,
    private val offsetYUpperBound: Float
) : (androidx.compose.ui.input.pointer.PointerInputChange, androidx.compose.ui.geometry.Offset) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Offset) {
        // Consuming the change keeps other pointer handlers from also reacting to this drag.
        change.consume()

        val nextX = offsetX.value + dragAmount.x
        val nextY = offsetY.value + dragAmount.y
        offsetX.value = nextX

        // For example, Y 100 with a drag of 50 and an upper bound of 120 gives 120. If the bounds
        // are inverted, the lower bound wins.
        when {
            nextY <= offsetYLowerBound -> {
                offsetY.value = offsetYLowerBound
            }

            nextY >= offsetYUpperBound -> {
                offsetY.value = offsetYUpperBound
            }

            else -> {
                offsetY.value = nextY
            }
        }
    }
}
