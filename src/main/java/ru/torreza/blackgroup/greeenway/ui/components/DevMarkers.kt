package ru.torreza.blackgroup.greeenway.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// ─── Dev-only визуальные маркеры «тестовая сборка» ────────────────────────────

// Всегда false: маркеры тестовой сборки отключены.
internal fun isDevBuild(): Boolean = false

// Жёлтый фон полосы.
val DevAccent: Color = Color(0xFFFFC400)

// Тёмный цвет содержимого поверх DevAccent.
val DevOnAccent: Color = Color(0xFF1A1400)

// Тёмные диагональные полосы поверх DevAccent.
private val DevStripe: Color = Color(0xFF141414)

/**
 * Полоса «тестовая сборка» с диагональной штриховкой. Ничего не рисует,
 * если isDevBuild() возвращает false.
 */
@Composable
fun DevHazardStripe(
    modifier: Modifier = Modifier,
    height: Dp = 16.dp,
) {
    // Returns before Canvas, so nothing is laid out or drawn, and the modifier is ignored.
    if (!isDevBuild()) return
    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .height(height),
    ) {
        // Fill фона.
        drawRect(color = DevAccent)

        // Диагональные отрезки 45° под углом.
        val stripeWidth = size.height * 0.8f
        val stripeStep = stripeWidth * 2f
        // One Path object is reused for every stripe and reset each pass, so no path is allocated
        // per stripe.
        val path = Path()
        var x = -size.height
        // Starting at minus the height and running to width plus height lets the slanted stripes
        // cover both corners. With height 16, stripes are 12.8 wide and placed every 25.6.
        while (x < size.width + size.height) {
            path.reset()
            path.moveTo(x, size.height)
            // A rise of size.height over a run of size.height gives the 45 degree slant.
            path.lineTo(x + size.height, 0f)
            path.lineTo(x + size.height + stripeWidth, 0f)
            path.lineTo(x + stripeWidth, size.height)
            path.close()

            drawPath(path, DevStripe)
            x += stripeStep
        }

    }
}
