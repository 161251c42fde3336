/*
 * Stores a MeResponse profile as encrypted JSON under one key in a preferences DataStore. save
 * serializes and then encrypts before writing, read undoes those steps in reverse, and clear
 * removes the key. All three use the file-backed store declared at the bottom.
 */
package ru.torreza.blackgroup.greeenway.core.storage

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import ru.torreza.blackgroup.greeenway.core.security.CryptoManager
import ru.torreza.blackgroup.greeenway.data.remote.dto.MeResponse
import kotlinx.serialization.json.Json
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Encrypted cache of the current user's profile ([MeResponse]).
 *
 * JSON is encrypted via [CryptoManager] before being persisted.
 */
@Singleton
class ProfileCache @Inject constructor(
    @ApplicationContext private val context: Context,
    private val crypto: CryptoManager,
    private val json: Json,
) {
    private companion object {
        val KEY_ME: Preferences.Key<String> = stringPreferencesKey("me_json")
    }

    suspend fun save(me: MeResponse) {
        // If serialization or encryption throws, or encryption returns null, nothing is written,
        // so any earlier profile stays stored.
        val encrypted = runCatching {
            crypto.encrypt(json.encodeToString(MeResponse.serializer(), me))
        }.getOrNull() ?: return
        context.profileDataStore.edit { prefs -> prefs[KEY_ME] = encrypted }
    }

    suspend fun read(): MeResponse? {
        // Takes only the current snapshot instead of observing later changes.
        val prefs = context.profileDataStore.data.first()
        val enc = prefs[KEY_ME] ?: return null
        // A missing key, a null decryption or malformed JSON each yield null.
        val plain = crypto.decrypt(enc) ?: return null
        return runCatching { json.decodeFromString(MeResponse.serializer(), plain) }.getOrNull()
    }

    suspend fun clear() {
        context.profileDataStore.edit { prefs -> prefs.remove(KEY_ME) }
    }
}

/**
 * A corrupted file is replaced by empty preferences, after which read returns null.
 */
internal val Context.profileDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "greenway_profile",
    corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
)
