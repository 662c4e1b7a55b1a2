/*
 * Two composables draw a filled circle in a given color. One is static. The other redraws a
 * smaller circle whose scale animates endlessly. The animation restarts whenever the transition
 * leaves composition.
 */
package com.zoho.zohopulse.audioRecord.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer

@Composable
fun Circle(color: Color, modifier: Modifier) {
    Canvas(modifier = modifier) {
        // With no radius or center, drawCircle fills the largest circle that fits, centered in the
        // canvas.
        drawCircle(color = color)
    }
}

@Composable
fun PulsatingCircle(color: Color, modifier: Modifier) {
    Box(modifier = modifier, contentAlignment = Alignment.TopStart){
        val transition = rememberInfiniteTransition()
        // Scale runs linearly from 0 to 1.2 in 600 ms, then back, so one grow-and-shrink pulse
        // takes 1.2 s.
        val scale by transition.animateFloat(
            initialValue = 0f,
            targetValue = 1.2f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 600, easing = LinearEasing),
                repeatMode = RepeatMode.Reverse
            )
        )
        Canvas(modifier = Modifier
            .fillMaxSize()
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }) {
            val width = size.width
            val height = size.height

            val center = Offset(width / 2, height / 2)
            // A quarter of the smaller side keeps the peak 1.2 scale inside bounds: in a 100×80
            // box, radius 20 becomes 24.
            val radius = size.minDimension / 4
            drawCircle(color = color, radius = radius, center = center)
        }
    }

}
