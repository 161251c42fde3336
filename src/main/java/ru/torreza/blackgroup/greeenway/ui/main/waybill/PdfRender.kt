package ru.torreza.blackgroup.greeenway.ui.main.waybill

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.IOException
import kotlin.math.sqrt

private const val BYTES_PER_PIXEL = 4

private const val RENDER_BUDGET_BYTES = 48L * 1024 * 1024

private const val MIN_RENDER_WIDTH_PX = 720

/**
 * Рендерит PDF страница за страницей в [Bitmap] шириной [targetWidthPx] на белом фоне.
 * При большом числе страниц ширина сужается так, чтобы весь документ влез в [RENDER_BUDGET_BYTES],
 * но не ниже [MIN_RENDER_WIDTH_PX].
 *
 * **Блокирующее.**
 *
 * @throws java.io.IOException файл не удаётся открыть или прочитать как PDF.
 */
@Throws(IOException::class)
fun renderPdfToBitmaps(
    file: File,
    targetWidthPx: Int,
): List<Bitmap> {
    val result = mutableListOf<Bitmap>()
    // Closing happens in reverse order, renderer then descriptor, even on an exception. Pages are
    // closed one at a time because PdfRenderer allows only one open page.
    ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
        PdfRenderer(descriptor).use { renderer ->
            val pageCount = renderer.pageCount
            if (pageCount == 0) return emptyList()

            val width = fitToBudget(targetWidthPx.coerceAtLeast(1), pageCount)

            for (index in 0 until pageCount) {
                renderer.openPage(index).use { page ->
                    val height = (width.toFloat() * page.height / page.width).toInt().coerceAtLeast(1)
                    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    // Белая подложка: нетронутые пиксели ARGB_8888 остаются прозрачными.
                    Canvas(bitmap).drawColor(Color.WHITE)
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    result += bitmap
                }
            }
        }
    }
    return result
}

private fun fitToBudget(
    targetWidthPx: Int,
    pageCount: Int,
): Int {
    // Высота страницы оценивается как 1,45 ширины, по BYTES_PER_PIXEL байта на пиксель.
    val estimated = pageCount.toLong() * targetWidthPx * (1.45 * targetWidthPx).toLong() * BYTES_PER_PIXEL
    if (estimated <= RENDER_BUDGET_BYTES) return targetWidthPx
    // Memory grows with width², so the width is scaled by the square root of the ratio. For the
    // example, about 0.61 gives roughly 655 px, which is then raised to 720. Because of that
    // floor, the budget can be exceeded.
    val fitted = (targetWidthPx * sqrt(RENDER_BUDGET_BYTES.toDouble() / estimated)).toInt()
    return fitted.coerceAtLeast(MIN_RENDER_WIDTH_PX)
}
