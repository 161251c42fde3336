/*
 * Applies pinch and pan to the shared scale and offset. Each zoom step multiplies the scale, kept
 * within 1–5×. The offset is rescaled around the gesture centroid, shifted by the pan, then passed
 * through clampPdfPagerOffset.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Щипок (pinch) и перетаскивание (pan), уже ограниченные, чтобы PDF не «уезжал» за границы экрана. */
internal class TransformGestureHandler(
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>,
    private val viewportW: Float,
    private val viewportH: Float,
    private val contentH: MutableState<Float>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTransformGestures { centroid, pan, zoom, _ ->
            val nextScale = (scale.value * zoom).coerceIn(1f, 5f)
            // Uses the clamped scale, so the content does not keep zooming at a limit. At 5× with
            // zoom 1.2 the ratio is 1, and only the pan moves the content.
            val scaleRatio = nextScale / scale.value
            val newOffset = Offset(
                x = centroid.x * (1f - scaleRatio) + offset.value.x * scaleRatio + pan.x,
                y = centroid.y * (1f - scaleRatio) + offset.value.y * scaleRatio + pan.y,
            )
            scale.value = nextScale
            offset.value = clampPdfPagerOffset(viewportW, viewportH, contentH, newOffset, nextScale)
        }
    }
}
