@file:JvmName("ProfileCacheKt")

package ru.torreza.blackgroup.greeenway.core.storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The property delegate keeps one DataStore per file name, so every caller shares this instance.
 */
internal val Context.profileDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "greenway_profile",
    corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
)
