package ru.torreza.blackgroup.greeenway.data.repository

import android.net.Uri
import java.util.concurrent.atomic.AtomicLong

/** Одно изменяемое поле заявки; [numeric] — значение уходит числом. */
data class ChangeFieldInput(val field: String, val newValue: String?, val numeric: Boolean = false)

/** Фото документа к заявке; [kind] — ключ сервера (license_front, snils, sts_front, …). */
data class ChangePhotoInput(val kind: String, val uri: Uri)

/** Счётчик отправленных байт: прогресс выгрузки осмотра. */
class UploadReporter(private val total: Long, private val onProgress: (Float) -> Unit) {
    private val sent = AtomicLong()

    fun add(bytes: Long) {
        val now = sent.addAndGet(bytes)
        if (total > 0) onProgress((now.toFloat() / total).coerceAtMost(1f))
    }
}
