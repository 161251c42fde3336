/*
 * Keeps, per ticket id, the newest message timestamp the user has seen, as one JSON-encoded map
 * under a single string key in a Preferences DataStore. The seen flow decodes that map on each
 * change. markSeen reads, merges and rewrites it inside one edit transaction. clear removes the
 * key, and unreadable JSON counts as an empty map.
 */
package ru.torreza.blackgroup.greeenway.core.support

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Локальное хранилище «последнее просмотренное сообщение» по тикетам. [seen] —
 * карта `ticketId → lastMessageAtMs`.
 */
@Singleton
class SupportReadStore @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val json = Json { ignoreUnknownKeys = true }

    val seen: Flow<Map<String, Long>> = context.supportReadDataStore.data.map { prefs ->
        prefs[KEY]?.let {
            // A malformed stored value yields an empty map instead of failing the flow.
            runCatching { json.decodeFromString<Map<String, Long>>(it) }.getOrDefault(emptyMap())
        } ?: emptyMap()
    }

    suspend fun markSeen(ticketId: String, lastMessageAtMs: Long) {
        context.supportReadDataStore.edit { prefs ->
            val current = prefs[KEY]?.let {
                runCatching { json.decodeFromString<Map<String, Long>>(it) }.getOrDefault(emptyMap())
            } ?: emptyMap()
            // Timestamps only move forward. If 500 is stored, a call with 400 or 500 writes
            // nothing. A missing entry counts as 0.
            if ((current[ticketId] ?: 0L) >= lastMessageAtMs) return@edit
            // Adding the pair replaces only this ticket's entry and keeps the others.
            prefs[KEY] = json.encodeToString(current + (ticketId to lastMessageAtMs))
        }
    }

    suspend fun clear() {
        // With the key gone, seen emits an empty map.
        context.supportReadDataStore.edit { it.remove(KEY) }
    }

    private companion object {
        val KEY = stringPreferencesKey("seen")
    }
}

// Хранилище «просмотренных обращений»; повреждённый файл заменяется пустыми настройками.
internal val Context.supportReadDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "support_read",
    corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
)
