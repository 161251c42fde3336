/*
 * Wraps the mobile API's support endpoints: reading themes and tickets, creating a ticket,
 * replying with text or attachments, and downloading an attachment into the local cache. JSON
 * calls pass through executor.requireBody, and its result is returned directly. Multipart calls
 * first build photo parts by compressing each Uri to JPEG. When asked, they also build a zip of
 * app logs labelled with the current day, and that zip is deleted in a finally block whether the
 * request succeeds or throws. Downloads use executor.execute, check status and body themselves,
 * then stream the bytes into cacheDir/support.
 */
package ru.torreza.blackgroup.greeenway.data.repository

import android.content.Context
import android.net.Uri
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import ru.torreza.blackgroup.greeenway.core.logging.AppLog
import ru.torreza.blackgroup.greeenway.core.logging.LogArchiver
import ru.torreza.blackgroup.greeenway.core.media.ImageCompressor
import ru.torreza.blackgroup.greeenway.data.remote.ApiException
import ru.torreza.blackgroup.greeenway.data.remote.ApiExecutor
import ru.torreza.blackgroup.greeenway.data.remote.MobileApi
import ru.torreza.blackgroup.greeenway.data.remote.dto.SendSupportMessageRequest
import ru.torreza.blackgroup.greeenway.data.remote.dto.SupportThemeDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.SupportTicketDetailDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.SupportTicketDto

/**
 * Доступ к обращениям в поддержку: темы, список обращений, переписка и ответ.
 */
@Singleton
class SupportRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: MobileApi,
    private val executor: ApiExecutor,
) {

    /** Темы обращений. */
    suspend fun themes(): List<SupportThemeDto> =
        executor.requireBody { api.supportThemes() }

    /**
     * The scope string is passed unchanged to the API, which decides its meaning.
     */
    suspend fun tickets(scope: String): List<SupportTicketDto> =
        executor.requireBody { api.supportTickets(scope) }

    suspend fun ticket(id: String): SupportTicketDetailDto =
        executor.requireBody { api.supportTicket(id) }

    /**
     * Создаёт обращение. [images] компрессируются в JPEG; [attachLogs] добавляет zip
     * с логами приложения. Всё отправляется одним multipart-запросом.
     */
    suspend fun createTicket(
        themeIds: List<String>,
        body: String,
        images: List<Uri>,
        attachLogs: Boolean,
    ): SupportTicketDetailDto = withContext(Dispatchers.IO) {
        // The archive is built before the try block, so if LogArchiver.archive throws, no request
        // is sent and there is nothing to delete.
        val archive = if (attachLogs) buildLogsArchive() else null
        try {
            // Theme ids travel as one text part holding a JSON array, e.g. ["a","b"]; an empty
            // list sends [].
            val themeIdsJson = buildJsonArray { themeIds.forEach { add(it) } }.toString()
            executor.requireBody {
                api.createSupportTicket(
                    themeIds = themeIdsJson.text(),
                    body = body.text(),
                    photos = buildPhotoParts(images),
                    logs = archive?.let { logsPart(it) },
                    appVersion = "1.4.0".text(),
                    appBuild = "261001".text(),
                )
            }
        } finally {
            // asRequestBody reads the file only when the request is written, so deletion must wait
            // until requireBody has finished.
            archive?.takeIf { it.exists() }?.delete()
        }
    }

    suspend fun sendMessage(id: String, body: String): SupportTicketDetailDto =
        executor.requireBody {
            api.sendSupportMessage(id, SendSupportMessageRequest(body = body))
        }

    /**
     * Ответ в существующий тикет: текст и/или вложения (фото + опц. логи) — одним запросом.
     */
    suspend fun sendAttachments(
        id: String,
        body: String?,
        images: List<Uri>,
        attachLogs: Boolean,
    ): SupportTicketDetailDto = withContext(Dispatchers.IO) {
        val archive = if (attachLogs) buildLogsArchive() else null
        try {
            executor.requireBody {
                // A null or blank reply such as "  " becomes a null part, so only the attachments
                // are sent.
                api.sendSupportAttachment(
                    id = id,
                    photos = buildPhotoParts(images),
                    logs = archive?.let { logsPart(it) },
                    body = body?.takeIf { it.isNotBlank() }?.text(),
                )
            }
        } finally {
            archive?.takeIf { it.exists() }?.delete()
        }
    }

    /**
     * Скачивает вложение обращения во временный файл в cacheDir и возвращает его.
     */
    suspend fun downloadAttachment(
        ticketId: String,
        attachmentId: String,
        fileName: String?,
        mime: String?,
    ): File = withContext(Dispatchers.IO) {
        // execute is used instead of requireBody because the raw response is needed for streaming;
        // any unsuccessful status becomes an ApiException carrying the HTTP code.
        val response = executor.execute { api.downloadSupportAttachment(ticketId, attachmentId) }
        if (!response.isSuccessful) {
            throw ApiException(response.code(), "Не удалось скачать файл.")
        }
        // Code 0 marks a missing body, apart from any real HTTP status.
        val body = response.body() ?: throw ApiException(0, "Пустой ответ сервера.")
        val dir = File(context.cacheDir, "support").apply { mkdirs() }
        // Fallback name example: attachment "42" with mime "image/png" becomes
        // "attachment-42.png".
        val name = fileName?.takeIf { it.isNotBlank() } ?: "attachment-$attachmentId${extFor(mime)}"
        // Every character outside letters, digits, dot, underscore and hyphen becomes "_", e.g.
        // "my photo.jpg" becomes "my_photo.jpg"; non-Latin names collapse to underscores, and a
        // repeated name overwrites the earlier file.
        val target = File(dir, name.replace(Regex("[^A-Za-z0-9._-]"), "_"))
        // Copies with a 64 KiB buffer; use closes both streams even when the copy throws.
        body.byteStream().use { input -> target.outputStream().use { input.copyTo(it, 65536) } }
        target
    }

    /** Компрессирует фото и собирает multipart-части `photos`; пропускает нечитаемые. */
    private fun buildPhotoParts(images: List<Uri>): List<MultipartBody.Part> =
        images.mapIndexedNotNull { index, uri ->
            val bytes = runCatching { ImageCompressor.compressToJpeg(context, uri) }.getOrDefault(ByteArray(0))
            // Compression exceptions map to an empty array, so a failure and an empty result are
            // both skipped. Index keeps the original position: if photo 1 fails, the parts are
            // photo-0.jpg and photo-2.jpg.
            if (bytes.isEmpty()) {
                // Фото не удалось прочитать — не роняем запрос, а пропускаем его.
                AppLog.warn("DATA", "поддержка: не удалось прочитать изображение, пропущено")
                null
            } else {
                MultipartBody.Part.createFormData(
                    name = "photos",
                    filename = "photo-$index.jpg",
                    body = bytes.toRequestBody("image/jpeg".toMediaType()),
                )
            }
        }

    /**
     * The archive is labelled with today's date in year-month-day form, using the device's default
     * time zone.
     */
    private fun buildLogsArchive(): File =
        LogArchiver.archive(context, dayFormat.format(Date()))

    /**
     * The part is named "logs", keeps the archive's own file name and is typed application/zip.
     */
    private fun logsPart(archive: File): MultipartBody.Part =
        MultipartBody.Part.createFormData(
            name = "logs",
            filename = archive.name,
            body = archive.asRequestBody("application/zip".toMediaType()),
        )

    /**
     * Every plain form field shares the single text/plain media type.
     */
    private fun String.text(): RequestBody = toRequestBody(TEXT)

    private companion object {
        val TEXT = "text/plain".toMediaType()
        val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    }
    /**
     * Substrings are checked in this order, so a type containing both "zip" and "png" gets ".zip";
     * a null or unknown type adds no extension.
     */
    private fun extFor(mime: String?): String = when {
        mime == null -> ""
        mime.contains("zip") -> ".zip"
        mime.contains("png") -> ".png"
        mime.contains("jpeg") || mime.contains("jpg") -> ".jpg"
        mime.contains("webp") -> ".webp"
        else -> ""
    }
}
