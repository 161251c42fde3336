package ru.torreza.blackgroup.greeenway.ui.main

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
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
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {
        val corner = with(density) { cornerRadius.toPx() }
        val notchR = with(density) { notchRadius.toPx() }
        val notchY = with(density) { notchCenterY.toPx() }

        // The notch is centred on the width whatever the layout direction.
        val notchX = size.width / 2f

        val roundRectPath = Path().apply {
            addRoundRect(
                RoundRect(
                    left = 0f,
                    top = 0f,
                    right = size.width,
                    bottom = size.height,
                    cornerRadius = CornerRadius(corner),
                ),
            )
        }
        // A notch of half a pixel or less is invisible, so the plain rounded rectangle is returned
        // and the path difference is skipped.
        if (notchR <= 0.5f) {
            return Outline.Generic(roundRectPath)
        }

        // Circle of radius notchR centred at (notchX, notchY). With width 360px, notchR 30px and
        // notchY 0 it spans x 150..210 and y -30..30, so only the lower half cuts into the bar.
        val notchShape = Path().apply {
            addOval(
                Rect(
                    left = notchX - notchR,
                    top = notchY - notchR,
                    right = notchX + notchR,
                    bottom = notchY + notchR,
                ),
            )
        }
        val merged = Path().apply {
            op(roundRectPath, notchShape, PathOperation.Difference)
        }
        return Outline.Generic(merged)
    }
}
