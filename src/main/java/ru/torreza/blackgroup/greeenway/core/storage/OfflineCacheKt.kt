@file:JvmName("OfflineCacheKt")

package ru.torreza.blackgroup.greeenway.core.storage

import android.content.Context
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * A corrupt file is replaced with empty preferences, so all cached lists read as null afterwards
 * instead of throwing.
 */
internal val Context.offlineDataStore by preferencesDataStore(
    name = "greenway_offline",
    corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
)
