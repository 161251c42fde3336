package ru.torreza.blackgroup.greeenway.ui.main.waybill

import android.graphics.Bitmap

import java.io.File

import kotlinx.coroutines.CoroutineScope

/**
 * Рендерит переданный PDF в список [Bitmap]-страниц — см. [renderPdfToBitmaps]
 * в PdfRender.kt. Битый/неоткрываемый PDF не должен ронять экран целиком —
 * возвращаем пустой список.
 */
internal class PdfPagesLoader(private val file: File, private val targetWidth: Int) {
    /**
     * A file that fails to open or render becomes an empty list, never null or a thrown error, so
     * the screen survives.
     */
    suspend operator fun invoke(scope: CoroutineScope): List<Bitmap>? =
        runCatching { renderPdfToBitmaps(file, targetWidth) }.getOrElse { emptyList() }
}
