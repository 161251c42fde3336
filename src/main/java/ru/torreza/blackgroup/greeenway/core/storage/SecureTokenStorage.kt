/*
 * Stores the session tokens. saveSession encrypts the access token, the refresh token and the
 * optional refresh expiry, and writes them in one DataStore edit. The read methods decrypt on
 * demand. The access token is also cached in memory, and accessLoaded records whether that cache
 * matches storage, so getAccessToken reads DataStore at most once until the next save or clear.
 * hasSession looks only at the refresh token.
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

/**
 * Хранилище токенов сессии: значения шифруются CryptoManager перед записью в DataStore,
 * access_token дополнительно кэшируется в памяти процесса.
 */
@Singleton
class SecureTokenStorage @Inject constructor(
    @ApplicationContext private val context: Context,
    private val crypto: CryptoManager
) {
    // In-memory кэш access-токена, чтобы не читать DataStore на каждом запросе.
    @Volatile private var cachedAccess: String? = null
    /**
     * Kept separate from cachedAccess because null is a valid cached result; without this flag, a
     * missing token would trigger a DataStore read on every call.
     */
    @Volatile private var accessLoaded = false

    suspend fun saveSession(accessToken: String?, refreshToken: String?, refreshExpiresAt: String?) {
        getDataStore(context).edit {
            it[KEY_ACCESS] = crypto.encrypt(accessToken)
            it[KEY_REFRESH] = crypto.encrypt(refreshToken)
            if (refreshExpiresAt != null) it[KEY_REFRESH_EXP] = crypto.encrypt(refreshExpiresAt)
            else it.remove(KEY_REFRESH_EXP)
        }
        // The cache is updated only after the edit returns, so an exception from the write leaves
        // the previous cached value unchanged.
        cachedAccess = accessToken
        accessLoaded = true
    }

    suspend fun getAccessToken(): String? {
        if (!accessLoaded) {
            cachedAccess = read(KEY_ACCESS)
            accessLoaded = true
        }
        return cachedAccess
    }

    suspend fun getRefreshToken(): String? = read(KEY_REFRESH)
    suspend fun getRefreshExpiresAt(): String? = read(KEY_REFRESH_EXP)

    /** Сессия есть, если сохранён refresh token. */
    suspend fun hasSession(): Boolean = getRefreshToken() != null

    suspend fun clear() {
        getDataStore(context).edit { it.clear() }
        // accessLoaded stays true, so later getAccessToken calls return null without reading
        // DataStore.
        cachedAccess = null; accessLoaded = true
    }

    private suspend fun read(key: Preferences.Key<String>): String? =
        getDataStore(context).data.first()[key]?.let { crypto.decrypt(it) }

    private companion object {
        val KEY_ACCESS = stringPreferencesKey("access_token")
        val KEY_REFRESH = stringPreferencesKey("refresh_token")
        val KEY_REFRESH_EXP = stringPreferencesKey("refresh_expires_at")
    }
}
