package ru.torreza.blackgroup.greeenway.core.qr

import android.graphics.Bitmap
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.encoder.Encoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.torreza.blackgroup.greeenway.core.logging.AppLog

/**
 * Рендер QR-кода прямо на устройстве (ZXing): чёрные модули на белом фоне, тихая зона — 4 модуля.
 *
 * Кодирование и рисование идут на [Dispatchers.Default]. Результат кэшируется в памяти процесса
 * (одна запись) и не переживает рестарт приложения.
 */
internal object QrCodes {

    private const val QUIET_ZONE = 4
    private const val DARK = 0xFF000000.toInt()
    private const val LIGHT = 0xFFFFFFFF.toInt()

    /**
     * Written on Dispatchers.Default and read from any thread; the url and bitmap are swapped as
     * one pair, so a reader never sees one url matched with another's image.
     */
    @Volatile
    private var entry: Pair<String, ImageBitmap>? = null

    /** Готовый QR из кэша (без перегенерации), иначе null — тогда нужно [prepare]. */
    fun cached(url: String): ImageBitmap? =
        entry?.takeIf { it.first == url }?.second

    /** Строит QR для [url] (с кэшем по url) либо возвращает null, если с рендером что-то пошло не так. */
    suspend fun prepare(url: String): ImageBitmap? {
        // A cache hit returns before any dispatcher switch; only a different url triggers encoding
        // and replaces the single entry.
        cached(url)?.let { return it }
        return withContext(Dispatchers.Default) {
            // Any throwable from encoding or bitmap creation is logged and becomes null, so the
            // caller never sees an exception here.
            runCatching { render(url) }
                .onSuccess { entry = url to it }
                .onFailure { AppLog.error("не удалось построить QR-код", it) }
                .getOrNull()
        }
    }

    @Throws(WriterException::class)
    private fun render(url: String): ImageBitmap {
        val hints = HashMap<EncodeHintType, Any>()
        // Pure ASCII keeps ZXing's default charset; any char above 0x7F forces UTF-8 so it is not
        // mangled.
        if (url.any { it.code > 0x7F }) hints[EncodeHintType.CHARACTER_SET] = "UTF-8"

        // Уровень коррекции ошибок M.
        val matrix = Encoder.encode(url, ErrorCorrectionLevel.M, hints).matrix

        val inner = matrix.width
        val full = inner + 2 * QUIET_ZONE
        // Every pixel starts light, so the quiet zone needs no separate fill. For a 25-module
        // matrix, full = 25 + 8 = 33, giving 1089 pixels.
        val pixels = IntArray(full * full) { LIGHT }
        for (y in 0 until inner) {
            for (x in 0 until inner) {
                if (matrix[x, y].toInt() == 1) {
                    // Shifting by QUIET_ZONE on both axes keeps a 4-module light border on every
                    // side; one module is one pixel, so any scaling is left to the caller.
                    pixels[(y + QUIET_ZONE) * full + (x + QUIET_ZONE)] = DARK
                }
            }
        }
        val bitmap = Bitmap.createBitmap(pixels, full, full, Bitmap.Config.ARGB_8888)
        return bitmap.asImageBitmap()
    }
}
