package ru.torreza.blackgroup.greeenway.core.logging

import android.content.Context
import android.os.Build
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Собирает лог в файл(ы) на устройстве. Пишет в фоновом канале (не тормозит UI), отдельный файл
 * на каждый день, храним не больше [MAX_DAYS] дней, а файл больше [MAX_FILE_BYTES] разрывается
 * на части. С новым днём старые удаляются сами.
 */
class AppLogger(context: Context) {

    companion object {
        /** Хранить не больше стольки дней логов. */
        const val MAX_DAYS = 7
        /** Лимит на один файл — упёрлись, разрываем на части. */
        private const val MAX_FILE_BYTES = 2L * 1024 * 1024
        private const val PREFIX = "app-"
        private const val SUFFIX = ".log"
        private const val DAY_LENGTH = 10 // длина "yyyy-MM-dd"
        /** Раз в столько записей измеряем размер файла текущего дня (дешевле, чем file.length() на каждую запись). */
        private const val LINES_PER_SIZE_CHECK = 200
    }

    /** Снимок линии — то, что кладётся в канал. */
    private data class Line(
        val timeMs: Long,
        val level: LogLevel,
        val category: String,
        val message: String,
        val error: Throwable?,
    )

    private val logsDir = File(context.applicationContext.filesDir, "logs")
    /**
     * SupervisorJob keeps one failed child from cancelling the scope; the writer loop itself
     * swallows each write failure with runCatching.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Unbounded, so trySend never fails for capacity; memory grows if the writer falls behind.
     */
    private val channel = Channel<Line>(Channel.UNLIMITED)

    // Однопоточный писатель — сериализуем форматирование/запись в фоновом потоке, вне UI.
    private val stampFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    private val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    private val fileLock = Any()

    private var currentDay: String? = null
    private var currentFile: File? = null
    private var linesSinceSizeCheck = 0

    /**
     * The single consumer below is the only caller of write, rotate and rollIfTooBig, so
     * currentDay, currentFile and the shared formatters need no lock.
     */
    init {
        scope.launch {
            runCatching { logsDir.mkdirs() }
            runCatching { rotate() }
            for (line in channel) { runCatching { write(line) } }
        }
    }

    /** Кладёт строку в очередь на запись (неблокирующе). */
    fun log(level: LogLevel, category: String, message: String, error: Throwable? = null) {
        // The timestamp is taken here, not at write time, so a queued line keeps the moment it was
        // logged and lands in that day's file.
        channel.trySend(Line(System.currentTimeMillis(), level, category, message, error))
    }

    private fun write(line: Line) {
        val day = dayFormat.format(Date(line.timeMs))
        // Also true on the first line after start, which prints a header only if the file is
        // missing or empty and reruns rotation.
        if (day != currentDay) {
            currentDay = day
            currentFile = File(logsDir, fileName(day))
            val f = currentFile!!
            // Начинаем новый день — впечатываем шапку, если файла ещё нет или он пуст.
            if (!f.exists() || f.length() == 0L) append(f, header())
            rotate()
        }
        val file = currentFile ?: return
        append(file, format(stampFormat, line))
        // Подглядывать размер раз в N записей — дешёво; упираемся в лимит — разрываем в новую часть.
        if (++linesSinceSizeCheck >= LINES_PER_SIZE_CHECK) {
            linesSinceSizeCheck = 0
            // With 200 lines between checks, a file can pass 2 MB by up to 199 lines before it is
            // split.
            rollIfTooBig(file, day)
        }
    }

    /** Синхронная запись в обход очереди. */
    fun logBlocking(level: LogLevel, category: String, message: String, error: Throwable?) {
        // Uses its own formatters because SimpleDateFormat is not thread-safe and this runs on the
        // caller's thread alongside the writer.
        runCatching {
            logsDir.mkdirs()
            val now = System.currentTimeMillis()
            val stamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
            val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(now))
            val file = File(logsDir, fileName(day))
            if (!file.exists() || file.length() == 0L) append(file, header())
            append(file, format(stamp, Line(now, level, category, message, error)))
        }
    }

    /**
     * The lock keeps a blocking crash write and a queued write from interleaving, and keeps
     * appends out of a rename in progress.
     */
    private fun append(file: File, text: String) = synchronized(fileLock) {
        runCatching { file.appendText(text) }
    }

    /** Если текущий файл достиг лимита — переносим его в первую свободную часть (.1, .2…). */
    private fun rollIfTooBig(file: File, day: String) {
        if (file.length() < MAX_FILE_BYTES) return
        synchronized(fileLock) {
            // Сначала проверка ещё раз — другой поток мог успеть сам откатить файл.
            if (file.length() < MAX_FILE_BYTES) return
            var part = 1
            // Picks the lowest free number, so app-2024-01-01.1.log, .2.log and so on in order of
            // filling.
            while (File(logsDir, partName(day, part)).exists()) part++
            // Заполненный файл переименовываем в часть, запись продолжается в новый файл с прежним именем.
            runCatching { file.renameTo(File(logsDir, partName(day, part))) }
        }
        // After the rename the path is free, so this append creates a fresh file with a new header
        // under the same name.
        append(file, header())
    }

    /** Одна строка: `yyyy-MM-dd HH:mm:ss.SSS  LEVEL  CATEGORY   сообщение` + стек‑трейс. */
    private fun format(stamp: SimpleDateFormat, line: Line): String {
        val sb = StringBuilder()
        sb.append(stamp.format(Date(line.timeMs)))
            .append("  ").append(line.level.name.padEnd(5))
            .append("  ").append(line.category.padEnd(9))
            .append("  ").append(line.message)
            .append('\n')
        // Trailing whitespace is trimmed so each entry ends in exactly one newline.
        line.error?.let { sb.append(it.stackTraceToString().trimEnd()).append('\n') }
        return sb.toString()
    }

    private fun header(): String = buildString {
        append("=== Green Way ===\n")
        append("app: 1.4.0 (vc 132, build 261001)\n")
        append("device: ${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})\n")
        append("=================\n")
    }

    /** Сколько на диске занимают все файлы в папке логов (байты). */
    fun sizeBytes(): Long = logsDir.listFiles()?.filter { it.isFile }?.sumOf { it.length() } ?: 0L

    /** Все файлы логов, отсортированные по имени (от старых к новым). */
    fun files(): List<File> = logsDir.listFiles()
        ?.filter { it.isFile && it.name.startsWith(PREFIX) && it.name.endsWith(SUFFIX) }
        ?.sortedBy { it.name }
        .orEmpty()

    /** Держим лишь [MAX_DAYS] самых свежих дней, а старее — удаляем. */
    private fun rotate() {
        val all = logsDir.listFiles()?.filter { it.isFile && it.name.startsWith(PREFIX) && it.name.endsWith(SUFFIX) }
            ?: return
        // Keeps the seven newest distinct days; for eight days on disk, the oldest day and all its
        // .N parts are removed.
        val days = all.mapNotNull { dayOf(it.name) }.distinct().sortedDescending().take(MAX_DAYS).toSet()
        // A name whose day cannot be read gives null, which is not in days, so that file is
        // deleted too.
        all.filter { dayOf(it.name) !in days }.forEach { runCatching { it.delete() } }
    }

    /** Из имени файла выцепить день — годится и под "app-yyyy-MM-dd.N.log" (берём, что до первой точки). */
    private fun dayOf(name: String): String? {
        val core = name.removePrefix(PREFIX).removeSuffix(SUFFIX)
        val day = core.substringBefore('.')
        // Only checks the length, so any ten-character prefix counts as a day.
        return day.takeIf { it.length == DAY_LENGTH }
    }

    private fun fileName(day: String) = "$PREFIX$day$SUFFIX"
    private fun partName(day: String, part: Int) = "$PREFIX$day.$part$SUFFIX"
}
