package ru.torreza.blackgroup.greeenway.ui.update

import java.io.File

/**
 * Текущая фаза процесса обновления.
 */
sealed interface UpdatePhase {

    /** Доступна новая версия. */
    data object Available : UpdatePhase

    /**
     * Идёт скачивание обновления.
     *
     * @property progress прогресс скачивания.
     */
    data class Downloading(val progress: Float) : UpdatePhase

    /** Идёт подготовка. */
    data object Preparing : UpdatePhase

    /** Для установки [file] нужно разрешение на установку приложений. */
    data class NeedPermission(val file: File) : UpdatePhase

    /** Файл [file] готов к установке. */
    data class ReadyToInstall(val file: File) : UpdatePhase

    /** Обновление не удалось; [message] - текст причины. */
    data class Failed(val message: String) : UpdatePhase
}
