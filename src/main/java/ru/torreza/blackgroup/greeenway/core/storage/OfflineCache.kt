/*
 * Keeps lists of med points, notifications and waybills across app restarts by encoding each list
 * to JSON, encrypting the text with CryptoManager and storing it as a string under its own key in
 * a dedicated preferences DataStore. Each save replaces the whole earlier list for its key. Reads
 * take one snapshot of the store, decrypt the value and decode it back to a list. Callers must
 * treat null as "nothing usable cached". clear wipes the store as a whole.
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
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import ru.torreza.blackgroup.greeenway.core.security.CryptoManager
import ru.torreza.blackgroup.greeenway.data.remote.dto.MedPointDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.NotificationDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.WaybillDto
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Зашифрованный offline-кэш данных в собственном DataStore.
 * Значения хранятся как шифртекст CryptoManager.encrypt.
 */
@Singleton
class OfflineCache @Inject constructor(
    @ApplicationContext private val context: Context,
    private val crypto: CryptoManager,
    private val json: Json,
) {
    private companion object {
        private val KEY_MEDPOINTS = stringPreferencesKey("medpoints_json")
        private val KEY_NOTIFICATIONS = stringPreferencesKey("notifications_json")
        private val KEY_WAYBILLS = stringPreferencesKey("waybills_json")
    }

    /**
     * The serializers are built once per instance and reused for every save and read of the
     * matching key.
     */
    private val medPointsSerializer = ListSerializer(MedPointDto.serializer())
    private val notificationsSerializer = ListSerializer(NotificationDto.serializer())
    private val waybillsSerializer = ListSerializer(WaybillDto.serializer())

    suspend fun saveMedPoints(points: List<MedPointDto>) =
        write(KEY_MEDPOINTS, json.encodeToString(medPointsSerializer, points))

    /**
     * Null covers both an absent key and decrypted text that fails to decode as a list. An empty
     * list saved earlier comes back as an empty list, not null.
     */
    suspend fun readMedPoints(): List<MedPointDto>? =
        read(KEY_MEDPOINTS)?.let { runCatching { json.decodeFromString(medPointsSerializer, it) }.getOrNull() }

    suspend fun saveNotifications(items: List<NotificationDto>) =
        write(KEY_NOTIFICATIONS, json.encodeToString(notificationsSerializer, items))

    suspend fun readNotifications(): List<NotificationDto>? =
        read(KEY_NOTIFICATIONS)?.let { runCatching { json.decodeFromString(notificationsSerializer, it) }.getOrNull() }

    suspend fun saveWaybills(items: List<WaybillDto>) =
        write(KEY_WAYBILLS, json.encodeToString(waybillsSerializer, items))

    suspend fun readWaybills(): List<WaybillDto>? =
        read(KEY_WAYBILLS)?.let { runCatching { json.decodeFromString(waybillsSerializer, it) }.getOrNull() }

    suspend fun clear() {
        // Removes every key in this DataStore, not only the three declared above.
        context.offlineDataStore.edit { it.clear() }
    }

    private suspend fun write(key: Preferences.Key<String>, plain: String) {
        // Если шифрование не удалось, запись пропускается.
        val encoded = runCatching { crypto.encrypt(plain) }.getOrNull() ?: return
        // Writing the same key again overwrites the earlier ciphertext, so only the latest saved
        // list survives.
        context.offlineDataStore.edit { it[key] = encoded }
    }

    private suspend fun read(key: Preferences.Key<String>): String? {
        // first() takes the current snapshot and then stops collecting, so each read sees the
        // state at call time.
        val encoded = context.offlineDataStore.data.first()[key] ?: return null
        return crypto.decrypt(encoded)
    }
}

/**
 * A file that fails to parse is replaced with empty preferences, so every read then returns null
 * instead of failing.
 */
internal val Context.offlineDataStore by preferencesDataStore(
    name = "greenway_offline",
    corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
)
