package ru.torreza.blackgroup.greeenway.core.subscription

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * A corrupted file is replaced with empty preferences, so already shown reminders may be shown
 * again.
 */
private val Context.subscriptionNoticeDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "subscription_notice",
    corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
)

/**
 * Локально хранит последнюю запомненную подписку (`id`/`tierName`/`endAtMs`) и ключи уже
 * показанных по ней уведомлений (`shown`); [state] отдаёт её как [SubscriptionNoticeState].
 *
 * `shown` сбрасывается при смене `id`/`endAtMs` (новая подписка).
 *
 * JSON через `kotlinx.serialization` в `stringPreferencesKey`; битый JSON считается отсутствием
 * сохранённого состояния.
 */
@Singleton
class SubscriptionNoticeStore @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val json = Json { ignoreUnknownKeys = true }

    val state: Flow<SubscriptionNoticeState?> =
        context.subscriptionNoticeDataStore.data.map { prefs ->
            prefs[KEY]?.let { decode(it)?.toState() }
        }

    /**
     * Запомнить текущий id/tierName/endAtMs. Если та же подписка — `shown` остаётся (чтобы не
     * переигрывать уже показанное); при новом id/endAtMs `shown` сбрасывается на пустой.
     */
    suspend fun remember(id: String, tierName: String?, endAtMs: Long) {
        context.subscriptionNoticeDataStore.edit { prefs ->
            val current = prefs[KEY]?.let { decode(it) }
            // Both id and endAtMs must match, so a renewal that keeps the id but moves endAtMs
            // starts with an empty shown list. current is non-null whenever sameSub is true.
            val sameSub = current != null && current.id == id && current.endAtMs == endAtMs
            val stored = Stored(
                id = id,
                tierName = tierName,
                endAtMs = endAtMs,
                shown = if (sameSub) current!!.shown else emptyList(),
            )
            prefs[KEY] = json.encodeToString(stored)
        }
    }

    /** Отметить [key] показанным для текущей подписки. */
    suspend fun markShown(key: String) {
        context.subscriptionNoticeDataStore.edit { prefs ->
            val current = prefs[KEY]?.let { decode(it) } ?: return@edit
            // A repeated key leaves the stored JSON untouched, so shown never holds duplicates.
            if (key in current.shown) return@edit
            val updated = current.copy(shown = current.shown + key)
            prefs[KEY] = json.encodeToString(updated)
        }
    }

    /** Сбросить сохранённое состояние. */
    suspend fun clear() {
        context.subscriptionNoticeDataStore.edit { prefs -> prefs.remove(KEY) }
    }

    /**
     * Any decode failure reads as no stored state, so the next remember writes a fresh record.
     */
    private fun decode(raw: String): Stored? = try {
        json.decodeFromString(Stored.serializer(), raw)
    } catch (_: Throwable) {
        null
    }

    @Serializable
    private data class Stored(
        val id: String = "",
        val tierName: String? = null,
        val endAtMs: Long = 0L,
        val shown: List<String> = emptyList(),
    ) {
        /**
         * A record missing id or endAtMs decodes with defaults but is reported as no state.
         */
        fun toState(): SubscriptionNoticeState? =
            if (id.isEmpty() || endAtMs == 0L) null else SubscriptionNoticeState(id, tierName, endAtMs, shown.toSet())
    }

    private companion object {
        val KEY = stringPreferencesKey("state")
    }
}
