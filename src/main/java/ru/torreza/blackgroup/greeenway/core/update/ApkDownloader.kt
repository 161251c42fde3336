package ru.torreza.blackgroup.greeenway.core.update

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.torreza.blackgroup.greeenway.data.remote.dto.AppVersionDto
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import javax.inject.Inject

/** Скачивает APK новой версии в filesDir/updates и проверяет размер и SHA-256. */
class ApkDownloader @Inject constructor(@ApplicationContext private val context: Context) {

    fun fileFor(versionCode: Int): File = File(File(context.filesDir, "updates"), "greenway-$versionCode.apk")

    /** Файл уже скачан целиком и совпадает с опубликованным. */
    fun isReady(v: AppVersionDto): Boolean = fileFor(v.versionCode).let { it.isFile && matches(it, v) }

    suspend fun download(v: AppVersionDto, onProgress: (Float) -> Unit): Result<File> = withContext(Dispatchers.IO) {
        runCatching {
            val target = fileFor(v.versionCode)
            target.parentFile?.mkdirs()
            val partial = File(target.path + ".part")
            val connection = URL(v.downloadUrl).openConnection() as HttpURLConnection
            try {
                if (connection.responseCode !in 200..299) {
                    throw IOException("Сервер обновлений ответил кодом ${connection.responseCode}.")
                }
                val total = connection.contentLengthLong.takeIf { it > 0 } ?: v.sizeBytes
                var read = 0L
                connection.inputStream.use { input ->
                    partial.outputStream().use { output ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            read += n
                            if (total > 0) onProgress((read.toFloat() / total).coerceAtMost(1f))
                        }
                    }
                }
            } finally {
                connection.disconnect()
            }
            if (!matches(partial, v)) {
                partial.delete()
                throw IOException("Файл обновления повреждён. Попробуйте ещё раз.")
            }
            if (!partial.renameTo(target)) throw IOException("Не удалось сохранить обновление.")
            onProgress(1f)
            target
        }
    }

    private fun matches(file: File, v: AppVersionDto): Boolean {
        if (v.sizeBytes > 0 && file.length() != v.sizeBytes) return false
        val expected = v.sha256 ?: return true
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                digest.update(buffer, 0, n)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }.equals(expected, ignoreCase = true)
    }
}
