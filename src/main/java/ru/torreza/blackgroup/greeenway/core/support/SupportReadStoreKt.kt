@file:JvmName("SupportReadStoreKt")

package ru.torreza.blackgroup.greeenway.core.support

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore

// Хранилище «просмотренных обращений»; повреждённый файл заменяется пустыми настройками.
internal val Context.supportReadDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "support_read",
    corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
)
