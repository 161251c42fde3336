@file:JvmName("DevSettingsKt")

package ru.torreza.blackgroup.greeenway.core.dev

import android.content.Context

import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore

// A corrupted file is replaced with empty preferences.
internal val Context.devDataStore by preferencesDataStore(
    name = "dev_settings",
    corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
)
