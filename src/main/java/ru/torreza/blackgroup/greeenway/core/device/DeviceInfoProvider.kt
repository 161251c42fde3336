package ru.torreza.blackgroup.greeenway.core.device

import android.content.Context
import android.os.Build
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ru.torreza.blackgroup.greeenway.data.remote.dto.DeviceDto
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Собирает реквизиты девайса: системные значения [Build] и стабильный UUID,
 * который генерируется при первом запуске и хранится в DataStore.
 */
@Singleton
class DeviceInfoProvider @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val mutex = Mutex()

    /**
     * Volatile so the unlocked fast-path read in get() sees a value published by another thread.
     */
    @Volatile
    private var cached: DeviceDto? = null

    /** Возвращает реквизиты девайса; UUID генерируется и сохраняется один раз. */
    suspend fun get(): DeviceDto =
        cached ?: mutex.withLock {
            // Second check inside the lock: a caller that waited on the mutex reuses the result
            // instead of building again, so only one UUID is generated per process.
            cached ?: build().also { cached = it }
        }

    private suspend fun build(): DeviceDto {
        val id = ensureDeviceId()
        // Trimmed because an empty manufacturer or model would leave a stray space.
        val model = "${Build.MANUFACTURER} ${Build.MODEL}".trim()
        val osLabel = "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"
        return DeviceDto(
            deviceId = id,
            deviceName = model,
            deviceOs = osLabel,
            appVersion = "1.4.0 (261001)",
        )
    }

    /** UUID устройства: из DataStore, а если его нет (первый запуск / сброс) — генерим и сохраняем. */
    private suspend fun ensureDeviceId(): String {
        val store = context.deviceDataStore
        // Reads a single snapshot; a stored id wins, so the UUID stays stable across launches
        // until the store is cleared or reset by the corruption handler.
        val current = store.data.first()[KEY_DEVICE_ID]
        if (current != null) return current
        val generated = UUID.randomUUID().toString()
        store.edit { it[KEY_DEVICE_ID] = generated }
        return generated
    }

    private companion object {
        val KEY_DEVICE_ID = stringPreferencesKey("device_id")
    }
}

/**
 * Файловый DataStore под UUID устройства. Top-level делегат — единый экземпляр на процесс
 * (=требование preferencesDataStore).
 */
internal val Context.deviceDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "greenway_device",
    corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
)
