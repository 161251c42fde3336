package ru.torreza.blackgroup.greeenway.core.device

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Файловый DataStore под UUID устройства. Top-level делегат — единый экземпляр на процесс
 * (=требование preferencesDataStore).
 */
internal val Context.deviceDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "greenway_device",
    corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
)
