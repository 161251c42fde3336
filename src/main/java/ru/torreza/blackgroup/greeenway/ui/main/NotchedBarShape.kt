package ru.torreza.blackgroup.greeenway.ui.main

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

/** Форма панели со скруглёнными углами и круглым вырезом по центру ширины (центр выреза — на высоте [notchCenterY]). */
internal data class NotchedBarShape(
    private val cornerRadius: Dp,
    private val notchRadius: Dp,
    private val notchCenterY: Dp,
) : Shape {
    override fun createOutline(
        size: androidx.compose.ui.geometry.Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {
        val corner = with(density) { cornerRadius.toPx() }
        val ux = with(density) { notchRadius.toPx() }
        val uy = with(density) { notchCenterY.toPx() }

        val rw = size.width
        val rh = size.height
        // The notch is centred on the width whatever the layout direction.
        val cx = rw / 2f

        val roundRectPath = Path().apply {
            addRoundRect(
                RoundRect(
                    left = 0f,
                    top = 0f,
                    right = rw,
                    bottom = rh,
                    cornerRadius = CornerRadius(corner),
                ),
            )
        }
        // A notch of half a pixel or less is invisible, so the plain rounded rectangle is returned
        // and the path difference is skipped.
        if (ux <= 0.5f) {
            return Outline.Generic(roundRectPath)
        }

        // Circle of radius ux centred at (cx, uy). With width 360px, ux 30px and uy 0 it spans x
        // 150..210 and y -30..30, so only the lower half cuts into the bar.
        val notchShape = Path().apply {
            addOval(
                Rect(
                    left = cx - ux,
                    top = uy - ux,
                    right = cx + ux,
                    bottom = uy + ux,
                ),
            )
        }
        val merged = Path().apply {
            op(roundRectPath, notchShape, PathOperation.Difference)
        }
        return Outline.Generic(merged)
    }
}
