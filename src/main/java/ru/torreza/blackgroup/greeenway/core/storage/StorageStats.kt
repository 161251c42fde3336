/*
 * Reads the total and used byte counts of the device's data partition through StatFs, and turns a
 * byte count into a short string in Russian units.
 */
package ru.torreza.blackgroup.greeenway.core.storage

import android.os.Environment
import android.os.StatFs
import java.util.Locale

/** Объём и занятое место раздела данных устройства. */
fun readDeviceStorage(): DeviceStorage {
    val stat = StatFs(Environment.getDataDirectory().absolutePath)
    val total = stat.totalBytes
    val available = stat.availableBytes
    // Used space is total minus available, clamped so it is never negative.
    return DeviceStorage(totalBytes = total, usedBytes = (total - available).coerceAtLeast(0))
}

/** Человекочитаемый размер (Б / КБ / МБ / ГБ). */
fun formatBytes(bytes: Long): String = when {
    bytes < 1024L -> "$bytes Б"
    // Each tier divides by 1024. For example, 5000 bytes is 4.88, which prints as "5 КБ" because
    // no decimals are kept.
    bytes < 1024L * 1024L -> String.format(Locale.getDefault(), "%.0f КБ", bytes / 1024.0)
    bytes < 1024L * 1024L * 1024L -> String.format(Locale.getDefault(), "%.1f МБ", bytes / (1024.0 * 1024.0))
    else -> String.format(Locale.getDefault(), "%.1f ГБ", bytes / (1024.0 * 1024.0 * 1024.0))
}
