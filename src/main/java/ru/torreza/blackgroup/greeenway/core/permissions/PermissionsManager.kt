/*
 * Hilt singleton that checks AppPermission grants against the application context. missing and
 * allGranted default to AppPermission.ESSENTIAL, and every call queries the system again rather
 * than caching results.
 */
package ru.torreza.blackgroup.greeenway.core.permissions

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Проверяет, какие [AppPermission] уже выданы.
 */
@Singleton
class PermissionsManager @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    fun isGranted(permission: AppPermission): Boolean = permission.isGranted(context)

    /** Разрешения из [permissions], которых ещё нет. */
    fun missing(permissions: List<AppPermission> = AppPermission.ESSENTIAL): List<AppPermission> =
        permissions.filterNot { it.isGranted(context) }

    /**
     * An empty list returns true, since nothing in it can be missing.
     */
    fun allGranted(permissions: List<AppPermission> = AppPermission.ESSENTIAL): Boolean =
        missing(permissions).isEmpty()
}
