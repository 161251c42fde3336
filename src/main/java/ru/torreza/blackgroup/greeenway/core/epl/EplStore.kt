package ru.torreza.blackgroup.greeenway.core.epl

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import ru.torreza.blackgroup.greeenway.data.remote.MobileApi

@Singleton
class EplStore @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: MobileApi,
) {
    /** Не даёт двум параллельным скачиваниям писать в один tmp-файл. */
    private val downloadMutex = Mutex()

    private val dir: File get() = File(context.filesDir, "epl")

    private fun pdfFile(waybillId: String) = File(dir, "epl-$waybillId.pdf")

    private fun metaFile(waybillId: String) = File(dir, "epl-$waybillId.meta")

    /**
     * A null revision maps to a fixed tag, so files saved without a revision are reused only while
     * the revision stays null.
     */
    private fun versionTag(revision: String?) = revision ?: "no-rev"

    /** Готовый файл ЭПЛ, если он есть и его версия совпадает с [revision]; иначе null. */
    fun cached(waybillId: String, revision: String?): File? {
        val file = pdfFile(waybillId)
        if (!file.exists() || file.length() == 0L) return null
        // A missing or unreadable meta file gives null, which never equals a version tag, so such
        // a PDF counts as stale.
        val version = runCatching { metaFile(waybillId).takeIf { it.exists() }?.readText() }.getOrNull()
        return if (version == versionTag(revision)) file else null
    }

    /**
     * Отдаёт файл ЭПЛ: из кэша, если версия не менялась, иначе скачивает заново.
     *
     * Старый файл удаляется ТОЛЬКО после успешной загрузки нового — при ошибке сети
     * уже готовый бланк не теряется. [onProgress] — 0..1, либо null, когда общий
     * размер заранее не известен.
     */
    suspend fun obtain(
        waybillId: String,
        revision: String?,
        onProgress: (Float?) -> Unit,
    ): Result<File> = withContext(Dispatchers.IO) {
        // The check before the mutex lets a cache hit skip waiting behind an unrelated download.
        cached(waybillId, revision)?.let { return@withContext Result.success(it) }

        downloadMutex.withLock {
            // После ожидания мьютекса файл мог уже скачать параллельный вызов.
            cached(waybillId, revision)?.let { return@withContext Result.success(it) }

            dir.mkdirs()
            val pdf = pdfFile(waybillId)
            val part = File(dir, "epl-$waybillId.tmp")
            part.delete() // хвост прошлой упавшей загрузки

            try {
                val response = api.downloadEpl(waybillId)
                if (!response.isSuccessful) {
                    return@withContext Result.failure(EplDownloadException(response.code()))
                }
                val body = response.body()
                    ?: return@withContext Result.failure(EplDownloadException(0))

                val total = body.contentLength() // -1, если сервер не сказал
                if (total <= 0) onProgress(null)

                body.byteStream().use { input ->
                    FileOutputStream(part).use { output ->
                        val buffer = ByteArray(64 * 1024)
                        var copied = 0L
                        var lastPercent = -1
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            copied += read
                            if (total > 0) {
                                // For example, 32768 of 65536 bytes gives 50, i.e. 0.5. The clamp
                                // keeps the value within 0..100 if the server sends more bytes
                                // than it declared.
                                val percent = (copied * 100 / total).toInt().coerceIn(0, 100)
                                // Progress is reported at most once per whole percent, not once
                                // per 64 KB chunk.
                                if (percent != lastPercent) {
                                    onProgress(percent / 100f)
                                    lastPercent = percent
                                }
                            }
                        }
                    }
                }

                // The old PDF is removed only after the new bytes are fully written to the tmp
                // file, so a network or write failure above leaves the previous ready file in
                // place.
                pdf.delete() // только сейчас, когда на диске уже есть целый новый файл
                // renameTo can return false, for example if the target still exists on some
                // filesystems; falling back to copy plus delete still leaves one complete PDF.
                if (!part.renameTo(pdf)) {
                    part.copyTo(pdf, overwrite = true)
                    part.delete()
                }
                // If writing the meta file fails, the PDF is still returned, but cached() will not
                // match the version next time and the file will be downloaded again.
                runCatching { metaFile(waybillId).writeText(versionTag(revision)) }
                onProgress(1f)
                Result.success(pdf)
            } catch (e: Throwable) {
                part.delete()
                Result.failure(e)
            }
        }
    }

    /** Общий размер файлов в кэше ЭПЛ. */
    suspend fun cacheSizeBytes(): Long = withContext(Dispatchers.IO) {
        dir.listFiles()?.filter { it.isFile }?.sumOf { it.length() } ?: 0L
    }

    /**
     * Чистит кэш ЭПЛ. Файлы путевого листа [keepWaybillId] (PDF и метаданные)
     * не удаляются.
     */
    suspend fun clearCache(keepWaybillId: String? = null) = withContext(Dispatchers.IO) {
        val keep = keepWaybillId?.let { setOf(pdfFile(it).name, metaFile(it).name) }.orEmpty()
        // deleteRecursively also removes subdirectories, which cacheSizeBytes and clearableBytes
        // do not count. Under the download lock, so a running download keeps its tmp file.
        downloadMutex.withLock {
            dir.listFiles()?.forEach { file -> if (file.name !in keep) file.deleteRecursively() }
        }
        Unit
    }

    /** Размер файлов, которые удалит [clearCache] с тем же [keepWaybillId]. */
    suspend fun clearableBytes(keepWaybillId: String?): Long = withContext(Dispatchers.IO) {
        val keep = keepWaybillId?.let { setOf(pdfFile(it).name, metaFile(it).name) }.orEmpty()
        dir.listFiles()?.filter { it.isFile && it.name !in keep }?.sumOf { it.length() } ?: 0L
    }
}
