/*
 * Deletes temporary and stale files from the app's cache and files directories, then logs the
 * total bytes freed. sweepAsync runs sweep on a new IO-dispatched scope and discards any
 * exception. sweep makes five independent passes, and most of them compare lastModified against an
 * age limit for that area. The med_* files and the images folder are removed whatever their age.
 * Both deletion helpers report a size only when deletion succeeds, so the logged total counts only
 * what was actually removed.
 */
package ru.torreza.blackgroup.greeenway.core.storage

import android.content.Context
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ru.torreza.blackgroup.greeenway.core.logging.AppLog

/**
 * Уборка файлового хранилища: удаляет временные и устаревшие файлы по сроку давности.
 *
 * Работает вне UI-потока; ошибки проглатываются.
 */
object StorageCleaner {

    private const val UPDATE_MAX_AGE_MS = 24L * 3600 * 1000            // 24 ч
    private const val EPL_MAX_AGE_MS = 30L * 24 * 3600 * 1000           // 30 дней
    private const val EPL_TMP_MAX_AGE_MS = 24L * 3600 * 1000            // 24 ч
    private const val STAGING_MAX_AGE_MS = 3L * 24 * 3600 * 1000        // 3 дня
    private const val SUPPORT_MAX_AGE_MS = 24L * 3600 * 1000            // 24 ч

    /** Fire-and-forget: запускает уборку на IO-диспетчере, не блокируя вызывающего. */
    fun sweepAsync(context: Context) {
        // Only the application context is captured, so the detached coroutine keeps no reference
        // to a shorter-lived context that the caller passed in.
        val app = context.applicationContext
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch { runCatching { sweep(app) } }
    }

    internal fun sweep(context: Context) {
        val now = System.currentTimeMillis()
        var freed = 0L

        // 1. Файлы med_* в cacheDir и каталог images.
        context.cacheDir.listFiles()?.forEach { f ->
            if (f.isFile && f.name.startsWith("med_")) {
                freed += f.deleteReturningSize()
            }
        }
        File(context.cacheDir, "images").takeIf { it.exists() }?.let {
            freed += it.deleteTreeReturningSize()
        }

        // 2. Staging вложений (exam_uploads) — старше 3 дней.
        File(context.filesDir, "exam_uploads").listFiles()?.forEach { dir ->
            if (now - dir.lastModified() > STAGING_MAX_AGE_MS) freed += dir.deleteTreeReturningSize()
        }

        // 3. Устаревшие файлы обновлений.
        File(context.filesDir, "updates").listFiles()?.forEach { f ->
            if (f.isFile && now - f.lastModified() > UPDATE_MAX_AGE_MS) {
                freed += f.deleteReturningSize()
            }
        }

        // 4. EPL-кэш: обычные файлы — 30 дней, .tmp — 1 день.
        File(context.filesDir, "epl").listFiles()?.forEach { f ->
            if (f.isFile) {
                // Example: a file named x.tmp modified two days ago exceeds the 24-hour limit and
                // is deleted, while a regular file of the same age stays until 30 days have
                // passed.
                val limit = if (f.name.endsWith(".tmp")) EPL_TMP_MAX_AGE_MS else EPL_MAX_AGE_MS
                if (now - f.lastModified() > limit) freed += f.deleteReturningSize()
            }
        }

        // 5. Файлы поддержки в cacheDir/support — старше суток.
        File(context.cacheDir, "support").listFiles()?.forEach { f ->
            if (f.isFile && now - f.lastModified() > SUPPORT_MAX_AGE_MS) freed += f.deleteReturningSize()
        }

        if (freed > 0L) AppLog.info("APP", "уборка хранилища: освобождено ${formatBytes(freed)}")
    }

    private fun File.deleteReturningSize(): Long {
        // The size is read before delete, because a deleted file reports zero length; directories
        // count as zero.
        val size = if (isFile) length() else 0L
        return if (delete()) size else 0L
    }

    private fun File.deleteTreeReturningSize(): Long {
        val size = walkBottomUp().filter { it.isFile }.sumOf { it.length() }
        // deleteRecursively can fail partway through, and then nothing is counted even though some
        // files are already gone.
        return if (deleteRecursively()) size else 0L
    }
}
