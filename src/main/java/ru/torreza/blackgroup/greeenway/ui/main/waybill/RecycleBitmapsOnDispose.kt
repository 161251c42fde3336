/*
 * Recycles each page bitmap in the given state when the Compose effect is disposed.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill

import android.graphics.Bitmap

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State

/**
 * Освобождает память отрендеренных страниц ([latestPages]) при завершении эффекта;
 * ошибки `recycle()` игнорируются.
 */
internal class RecycleBitmapsOnDispose(
    private val latestPages: State<List<Bitmap>?>,
    private val scope: DisposableEffectScope,
) : DisposableEffectResult {
    override fun dispose() {
        // Reads the latest list at dispose time; a null list is skipped, and one failing recycle
        // doesn't stop the rest.
        latestPages.value?.forEach { page -> runCatching { page.recycle() } }
    }
}
