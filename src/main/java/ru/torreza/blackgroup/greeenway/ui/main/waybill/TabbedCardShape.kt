/*
 * Builds a Compose outline of a rounded card with a tab centred under its body, converting the Dp
 * fields to pixels. One path runs clockwise from the top-left; concave fillets join the body edge
 * to the tab, whose bottom corners are convex.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

// Rounded card with a tab hanging from the middle of its bottom edge.
class TabbedCardShape(
    private val cornerRadius: Dp,
    private val tabWidth: Dp,
    private val tabHeight: Dp
) : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val cornerPx = with(density) { cornerRadius.toPx() }
        val tabHeightPx = with(density) { tabHeight.toPx() }
        val halfTabWidth = with(density) { tabWidth.toPx() } / 2f
        val outerRadius = tabHeightPx / 2f
        // Both radii are half the tab height, so each tab side is just a fillet then a corner, and
        // the lineTo between them has zero length.
        val innerRadius = tabHeightPx - outerRadius
        // The tab is carved out of size, so a height of 100 px with a 16 px tab leaves the body
        // ending at 84.
        val bodyBottom = size.height - tabHeightPx
        val centerX = size.width / 2f
        val tabLeft = centerX - halfTabWidth
        val tabRight = centerX + halfTabWidth

        val path = Path().apply {
            moveTo(0f, cornerPx)
            arcTo(Rect(0f, 0f, cornerPx * 2f, cornerPx * 2f), 180f, 90f, false)
            lineTo(size.width - cornerPx, 0f)
            arcTo(Rect(size.width - cornerPx * 2f, 0f, size.width, cornerPx * 2f), 270f, 90f, false)
            lineTo(size.width, bodyBottom - cornerPx)
            arcTo(Rect(size.width - cornerPx * 2f, bodyBottom - cornerPx * 2f, size.width, bodyBottom), 0f, 90f, false)
            lineTo(tabRight + outerRadius, bodyBottom)
            // The negative sweep curves the body edge down into the tab. Because it starts
            // outerRadius past tabRight, the tab is tabWidth plus tabHeight wide where it meets
            // the body.
            arcTo(Rect(tabRight, bodyBottom, tabRight + outerRadius * 2f, bodyBottom + outerRadius * 2f), 270f, -90f, false)
            lineTo(tabRight, size.height - innerRadius)
            arcTo(Rect(tabRight - innerRadius * 2f, size.height - innerRadius * 2f, tabRight, size.height), 0f, 90f, false)
            lineTo(tabLeft + innerRadius, size.height)
            arcTo(Rect(tabLeft, size.height - innerRadius * 2f, tabLeft + innerRadius * 2f, size.height), 90f, 90f, false)
            lineTo(tabLeft, bodyBottom + outerRadius)
            arcTo(Rect(tabLeft - outerRadius * 2f, bodyBottom, tabLeft, bodyBottom + outerRadius * 2f), 0f, -90f, false)
            lineTo(cornerPx, bodyBottom)
            arcTo(Rect(0f, bodyBottom - cornerPx * 2f, cornerPx * 2f, bodyBottom), 90f, 90f, false)
            close()
        }
        return Outline.Generic(path)
    }
}
