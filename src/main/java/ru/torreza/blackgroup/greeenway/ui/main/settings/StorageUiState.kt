package ru.torreza.blackgroup.greeenway.ui.main.settings

import ru.torreza.blackgroup.greeenway.core.storage.DeviceStorage

/**
 * Объёмы памяти в байтах; [loading] — пока не посчитаны.
 */
data class StorageUiState(
    val device: DeviceStorage = DeviceStorage(0, 0),
    /** Весь кэш ЭПЛ. */
    val eplCacheBytes: Long = 0,
    /** Объём кэша ЭПЛ, который можно очистить. */
    val clearableBytes: Long = 0,
    /** Размер файла логов. */
    val logsBytes: Long = 0,
    val loading: Boolean = true,
)
