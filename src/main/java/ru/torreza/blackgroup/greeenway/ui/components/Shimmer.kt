/*
 * Draws a loading highlight over content while a refresh is active, with the drawing path picked
 * by the performance tier from a composition local. On the full path, an infinite transition moves
 * a progress value from -1 to 2. Each frame shifts a cached diagonal gradient by that fraction of
 * the width.
 */
package ru.torreza.blackgroup.greeenway.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import ru.torreza.blackgroup.greeenway.core.device.LocalPerformanceTier
import ru.torreza.blackgroup.greeenway.core.device.PerformanceTier

/**
 * The low alpha keeps the band a faint tint, so the content stays readable.
 */
private val ShimmerHighlight = Color.White.copy(alpha = 0.16f)

/**
 * Дорогой animated shimmer только когда [active] = true. Когда false — возвращает
 * исходный [Modifier] без влияния на композицию (никакой анимации).
 *
 * На LOW-оборудовании дорогой cache+gradient-путь не запускается — используем дешёвый
 * pulse через [graphicsLayer] alpha (без gradient'ов).
 */
@Composable
fun Modifier.refreshShimmer(active: Boolean, cornerRadius: Dp = 8.dp): Modifier {
    // Returning before any remember call means the transitions leave composition when active turns
    // false, so the next activation starts the animation from its initial value.
    if (!active) return this
    val tier = LocalPerformanceTier.current
    if (tier == PerformanceTier.LOW) {
        val pulse = rememberInfiniteTransition(label = "shimmerPulse")
        // The alpha goes from 1 to 0.45 in 650 ms and then reverses, so one full pulse takes 1.3
        // s.
        val alpha by pulse.animateFloat(
            initialValue = 1f,
            targetValue = 0.45f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 650),
                repeatMode = RepeatMode.Reverse,
            ),
            label = "shimmerAlpha",
        )
        // The alpha is read inside the layer block, so each frame updates only the layer and does
        // not recompose.
        return this.graphicsLayer { this.alpha = alpha }
    }
    val transition = rememberInfiniteTransition(label = "shimmer")
    // The range -1..2 puts the 0.35-width band fully off-screen at both ends. It is visible only
    // while the progress is between -0.35 and 1, about 540 ms of each 1200 ms cycle; the rest acts
    // as a pause.
    val translate by transition.animateFloat(
        initialValue = -1f,
        targetValue = 2f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1200, easing = LinearEasing),
        ),
        label = "shimmerProgress",
    )
    val shape = RoundedCornerShape(cornerRadius)
    // The clip keeps the moving band inside the rounded shape. The brush is rebuilt only when the
    // cache is invalidated, for example on a size change.
    return this.clip(shape).drawWithCache {
        val width = size.width
        val gradientWidth = width * 0.35f
        // The gradient runs diagonally from the corner to (0.35·width, height); for a width of 200
        // that is a 70 px stripe.
        val brush = Brush.linearGradient(
            colors = listOf(Color.Transparent, ShimmerHighlight, Color.Transparent),
            start = Offset.Zero,
            end = Offset(gradientWidth, size.height),
        )
        onDrawWithContent {
            drawContent()
            // For example, at progress 0.5 and width 200, the stripe shifts 100 px.
            val shift = translate * size.width
            drawContext.transform.translate(shift, 0f)
            try {
                drawRect(brush)
            } finally {
                // Undoing the shift in finally means later drawing is never left offset, even if
                // drawRect throws.
                drawContext.transform.translate(-shift, 0f)
            }
        }
    }
}
