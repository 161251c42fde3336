package ru.torreza.blackgroup.greeenway.core.storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

data class DeviceStorage(val totalBytes: Long, val usedBytes: Long) {
    val usedFraction: Float get() = if (totalBytes > 0) (usedBytes.toFloat() / totalBytes).coerceIn(0f, 1f) else 0f
}

private val Context.tokenDataStore: DataStore<Preferences> by preferencesDataStore(name = "greenway_tokens")

/** Хранилище токенов SecureTokenStorage. */
fun getDataStore(context: Context): DataStore<Preferences> = context.applicationContext.tokenDataStore
