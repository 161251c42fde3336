/*
 * Draws a row of rounded vertical bars whose heights follow the given level, with a looping phase
 * that makes neighbouring bars ripple out of step. An infinite transition drives the phase, and
 * the Canvas recomputes every bar from that phase and the level.
 */
package ru.torreza.blackgroup.greeenway.ui.procedure.med

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import kotlin.math.PI
import kotlin.math.sin

@Composable
fun VoiceEqualizer(
    level: Float,
    modifier: Modifier = Modifier,
    bars: Int = 9,
    color: Color = MaterialTheme.colorScheme.primary,
) {
    val transition = rememberInfiniteTransition(label = "equalizer")
    val phase by transition.animateFloat(
        initialValue = 0f, targetValue = 2f * PI.toFloat(),
        animationSpec = infiniteRepeatable(tween(1100, easing = LinearEasing), RepeatMode.Restart),
        label = "phase",
    )
    Canvas(modifier) {
        val gap = size.width / (bars * 2f)
        // With width 162 and 9 bars, gap is 9 and each bar is 8 wide.
        val barWidth = (size.width - (bars + 1) * gap) / bars
        repeat(bars) { idx ->
            val wobble = (sin(phase + idx * 0.7f) * 0.5f + 0.5f) * 0.65f + 0.35f
            // The 0.16 floor keeps bars visible at zero level, and the clamp caps height at the
            // canvas height.
            val barLevel = (0.16f + level * wobble).coerceIn(0.16f, 1f)
            val barHeight = size.height * barLevel
            // x is the bar centre because the line is stroked barWidth wide around it.
            val x = gap + idx * (barWidth + gap) + barWidth / 2f
            val y = (size.height - barHeight) / 2f
            drawLine(
                color = color,
                start = Offset(x, y),
                end = Offset(x, y + barHeight),
                strokeWidth = barWidth,
                cap = StrokeCap.Round,
            )
        }
    }
}
