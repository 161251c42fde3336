package ru.torreza.blackgroup.greeenway.core.logging

import android.content.Context
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Журналы приложения за день одним zip-архивом — для обращения в поддержку. */
object LogArchiver {
    /** [day] — "yyyy-MM-dd"; архив кладётся в cacheDir и перезаписывается. */
    fun archive(context: Context, day: String): File {
        val out = File(context.cacheDir, "logs-$day.zip")
        ZipOutputStream(out.outputStream()).use { zip ->
            AppLog.logFiles().filter { it.name.contains(day) }.forEach { file ->
                zip.putNextEntry(ZipEntry(file.name))
                file.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
        return out
    }
}
