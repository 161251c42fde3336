/*
 * Lists the runtime permissions the app asks for, each with a user-facing title and rationale, and
 * maps each entry to Android permission strings for a request and to a grant check. The
 * notifications entry depends on the API level. From Android 13 it is POST_NOTIFICATIONS; before
 * that it has nothing to request and is read from the app's notification-enabled setting.
 * ESSENTIAL is the default list that PermissionsManager checks.
 */
package ru.torreza.blackgroup.greeenway.core.permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

/**
 * Каталог разрешений, без которых приложение не сможет выполнить ключевой
 * сценарий (путевой лист, медосмотр, уведомления).
 */
enum class AppPermission(val title: String, val rationale: String) {
    LOCATION(
        title = "Геопозиция",
        rationale = "Определяем ближайшие точки медосмотра и подтверждаем, что вы на месте.",
    ),
    CAMERA(
        title = "Камера",
        rationale = "Нужна для фото документов и видеосвязи на дистанционном осмотре.",
    ),
    MICROPHONE(
        title = "Микрофон",
        rationale = "Нужен для аудиосвязи с медработником во время осмотра.",
    ),
    NOTIFICATIONS(
        title = "Уведомления",
        rationale = "Сообщаем о статусе путевого листа, осмотров и важных событиях.",
    );

    /** Системные разрешения Android, покрывающие этот скоуп. Для [LOCATION] — точное
     *  и приблизительное вместе; для [NOTIFICATIONS] до Android 13 — пусто. */
    fun requestPermissions(): Array<String> =
        when (this) {
            LOCATION -> arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
            )
            CAMERA -> arrayOf(Manifest.permission.CAMERA)
            MICROPHONE -> arrayOf(Manifest.permission.RECORD_AUDIO)
            // Before API 33 this returns an empty array, so this scope cannot be requested through
            // a permission dialog; isGranted handles that case separately.
            NOTIFICATIONS ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS)
                } else {
                    emptyArray()
                }
        }

    /** Выдано ли хотя бы одно из разрешений, покрывающих этот скоуп. */
    fun isGranted(context: Context): Boolean = when (this) {
        // The SDK check has to come first. Below Android 13, requestPermissions is empty and
        // hasAny would return false, so the system notification switch is read instead.
        NOTIFICATIONS ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                hasAny(context, Manifest.permission.POST_NOTIFICATIONS)
            } else {
                NotificationManagerCompat.from(context).areNotificationsEnabled()
            }
        else -> hasAny(context, *requestPermissions())
    }

    /**
     * One grant is enough. For LOCATION, coarse location alone counts as granted without fine
     * location. An empty argument list returns false.
     */
    private fun hasAny(context: Context, vararg permissions: String): Boolean =
        permissions.any {
            ContextCompat.checkSelfPermission(context, it) ==
                PackageManager.PERMISSION_GRANTED
        }

    /**
     * ESSENTIAL is all entries, so a new enum constant becomes required without further changes.
     */
    companion object {
        /** Скоупы, обязательные для основного сценария — сейчас все. */
        val ESSENTIAL: List<AppPermission> = entries
    }
}
