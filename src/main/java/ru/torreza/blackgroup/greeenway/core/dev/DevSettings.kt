/*
 * Keeps developer shimmer-delay settings in a preferences DataStore tied to the application
 * context and exposes them as flows with defaults: off, 3000 ms. Each flow maps every emission of
 * the one shared store. Setters suspend until their edit is written, and the flows then emit the
 * new value.
 */
package ru.torreza.blackgroup.greeenway.core.dev

import android.content.Context

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore

@Singleton
class DevSettings @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * Both keys share the dev_settings file. Changing a key string leaves the value stored under
     * the old name unread.
     */
    private val keyShimmerDelayEnabled = booleanPreferencesKey("shimmer_delay_enabled")
    private val keyShimmerDelayMs = longPreferencesKey("shimmer_delay_ms")

    val shimmerDelayEnabled: Flow<Boolean> = context.devDataStore.data.map { prefs ->
        prefs[keyShimmerDelayEnabled] ?: false
    }

    val shimmerDelayMs: Flow<Long> = context.devDataStore.data.map { prefs ->
        prefs[keyShimmerDelayMs] ?: DEFAULT_SHIMMER_DELAY_MS
    }

    suspend fun setShimmerDelayEnabled(enabled: Boolean) {
        context.devDataStore.edit { prefs -> prefs[keyShimmerDelayEnabled] = enabled }
    }

    /**
     * The value is stored exactly as passed, with no range check.
     */
    suspend fun setShimmerDelayMs(ms: Long) {
        context.devDataStore.edit { prefs -> prefs[keyShimmerDelayMs] = ms }
    }

    companion object {
        /**
         * Used whenever the ms key is absent, including after a corrupted file is replaced with
         * empty preferences.
         */
        const val DEFAULT_SHIMMER_DELAY_MS = 3000L
    }
}

// A corrupted file is replaced with empty preferences.
internal val Context.devDataStore by preferencesDataStore(
    name = "dev_settings",
    corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
)
