package ru.torreza.blackgroup.greeenway.core.logging

import java.io.File

/**
 * Девелоперский лог — собирает в файл всё, что происходит в приложении, чтобы при проблемах
 * получить полную картину ошибок и действий пользователя. Хранится на устройстве.
 *
 * Чтобы дальше логировать остальные части приложения — просто вызывай [AppLog] в нужном месте
 * (или поставь [logClick] на кнопку).
 */
object AppLog {

    const val CAT_APP = "APP"
    const val CAT_LIFECYCLE = "LIFECYCLE"
    const val CAT_ERROR = "ERROR"
    const val CAT_UI = "UI"
    const val CAT_DATA = "DATA"
    const val CAT_NET = "NET"

    /**
     * Null until install is called; every method then returns null or empty and nothing is
     * written, so early calls before install are silently dropped.
     */
    @Volatile private var logger: AppLogger? = null

    fun install(logger: AppLogger) { this.logger = logger }

    /**
     * Counts every file in the logs folder, including ones not matching the app-*.log pattern that
     * logFiles returns.
     */
    fun logsSizeBytes(): Long = logger?.sizeBytes() ?: 0
    fun logFiles(): List<File> = logger?.files() ?: emptyList()

    /**
     * Returns Unit? so callers can tell null (no logger installed) from a queued write.
     */
    fun ui(message: String): Unit? =
        logger?.log(LogLevel.INFO, CAT_UI, message)

    fun lifecycle(message: String): Unit? =
        logger?.log(LogLevel.INFO, CAT_LIFECYCLE, message)

    /**
     * Сетевой запрос. Передавай [level] = [LogLevel.ERROR] для неуспеха (сетевая ошибка или HTTP 4xx/5xx).
     */
    fun net(message: String, level: LogLevel = LogLevel.INFO): Unit? =
        logger?.log(level, CAT_NET, message)

    fun data(message: String): Unit? =
        logger?.log(LogLevel.INFO, CAT_DATA, message)

    fun info(category: String, message: String): Unit? =
        logger?.log(LogLevel.INFO, category, message)

    fun warn(category: String, message: String): Unit? =
        logger?.log(LogLevel.WARN, category, message)

    /**
     * Goes through the queue; for an error right before the process dies use crash, or the line
     * may never reach disk.
     */
    fun error(message: String, error: Throwable? = null): Unit? =
        logger?.log(LogLevel.ERROR, CAT_ERROR, message, error)

    /** Записывает ошибку синхронно, в обход очереди (для крашей). */
    fun crash(message: String, error: Throwable): Unit? =
        logger?.logBlocking(LogLevel.ERROR, CAT_ERROR, message, error)
}

/**
 * Оборачивает обработчик клика, записывая подпись кнопки/действия (UI‑аудит) перед выполнением.
 */
fun logClick(label: String, onClick: () -> Unit): () -> Unit = {
    AppLog.ui("tap: $label")
    onClick()
}
