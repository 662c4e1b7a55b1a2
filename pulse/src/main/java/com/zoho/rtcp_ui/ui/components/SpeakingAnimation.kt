/*
 * Draws a speaking indicator. An infinite transition animates three bar heights, and a Canvas
 * draws them as rounded bars centred on the vertical midline.
 */
package com.zoho.rtcp_ui.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Dp
import com.zoho.rtcp_ui.ui.theme.lightOnPrimary

/**
 * Three bars that rise and fall while a member speaks.
 */
@Composable
fun SpeakingAnimation(size: Dp) {
    val transition = rememberInfiniteTransition(label = "speaking")
    // Each bar moves between 30% and 100% of the height over 300 ms and then reverses; a start
    // delay of index * 100 ms (0, 100 and 200 ms) offsets the bars.
    val levels = List(3) { index ->
        val level by transition.animateFloat(
            initialValue = 0.3f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(tween(300, delayMillis = index * 100), RepeatMode.Reverse),
            label = "speaking_bar"
        )
        level
    }
    Canvas(modifier = Modifier.size(size)) {
        // The width is cut into five slots, and the bars fill slots 0, 2 and 4. A 20 px canvas
        // gives 4 px bars at x = 0, 8 and 16.
        val barWidth = this.size.width / 5
        levels.forEachIndexed { index, level ->
            val barHeight = this.size.height * level
            // The top is pushed down by half the unused height, so the bar grows from the middle.
            // At level 0.3 on 20 px the bar is 6 px tall, from y = 7. The radius of half the width
            // rounds the ends fully.
            drawRoundRect(
                color = lightOnPrimary,
                topLeft = Offset(barWidth * (2 * index), (this.size.height - barHeight) / 2),
                size = Size(barWidth, barHeight),
                cornerRadius = CornerRadius(barWidth / 2)
            )
        }
    }
}
