/*
 * Toggles zoom on double tap through the shared scale and offset states, which the pinch handler
 * also writes. When zoomed in, it resets to 1× with no offset. Otherwise it zooms to 2.5× around
 * the tap and passes the offset through clampPdfPagerOffset with the new scale.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Двойной тап: приблизить к 2.5× вокруг точки касания, или сбросить к исходному масштабу, если уже приближено. */
internal class TapGestureHandler(
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>,
    private val viewportW: Float,
    private val viewportH: Float,
    private val contentH: MutableState<Float>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onDoubleTap = { tap ->
            if (scale.value > 1.01f) {
                scale.value = 1f
                offset.value = Offset.Zero
            } else {
                val target = 2.5f
                val scaleRatio = target / scale.value
                // Keeps the tapped point fixed on screen. For example, scale 1, offset 0 and tap x
                // 100 give a ratio of 2.5 and an x offset of 100·(1−2.5) = −150.
                val newOffset = Offset(
                    x = tap.x * (1f - scaleRatio) + offset.value.x * scaleRatio,
                    y = tap.y * (1f - scaleRatio) + offset.value.y * scaleRatio,
                )
                scale.value = target
                offset.value = clampPdfPagerOffset(viewportW, viewportH, contentH, newOffset, target)
            }
        })
    }
}
