package ru.torreza.blackgroup.greeenway.data.remote

import java.io.IOException

import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

import ru.torreza.blackgroup.greeenway.core.device.DeviceInfoProvider
import ru.torreza.blackgroup.greeenway.core.logging.AppLog
import ru.torreza.blackgroup.greeenway.core.session.SessionInvalidation
import ru.torreza.blackgroup.greeenway.core.storage.SecureTokenStorage
import ru.torreza.blackgroup.greeenway.data.remote.dto.RefreshRequest

/**
 * OkHttp [Authenticator], обновляющий access-токен и повторяющий исходный запрос
 * при ответе 401.
 *
 * Обновление идёт под [mutex] (single-flight): при гонке первый успешно ротирует и сохраняет пару,
 * остальные в очереди подхватывают уже свежий access-токен и повторяют свой запрос,
 * переобновления от такого же старого refresh-токена не случается.
 */
@Singleton
class TokenAuthenticator @Inject constructor(
    private val tokenStorage: SecureTokenStorage,
    private val apiProvider: Provider<MobileApi>,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val sessionInvalidation: SessionInvalidation,
) : Authenticator {

    private val mutex = Mutex()
    @Volatile
    private var lastFailureAt = 0L

    override fun authenticate(route: Route?, response: Response): Request? {
        // Requests to any path containing "/auth/" are never re-authenticated, so a 401 from the
        // refresh call itself cannot re-enter this authenticator and deadlock on the mutex.
        if (response.request.url.encodedPath.contains("/auth/")) return null

        // Бюджет попыток OkHttp на один запрос: 401 → обновили токен → повтор → снова 401
        // не должен приводить к ещё одному обновлению — иначе зацикливаемся на невалидной сессии.
        if (responseCount(response) >= 2) return null

        // Null when the failed request carried no Authorization header; then any stored token
        // counts as newer and the request is simply retried with it.
        val failedAccessToken = response.request.header("Authorization")?.removePrefix("Bearer ")

        // OkHttp calls authenticate on its own worker thread, so blocking here parks only that
        // call while the lock is awaited.
        return runBlocking {
            mutex.withLock {
                val currentAccessToken = tokenStorage.getAccessToken()
                // Параллельный запрос уже обновил сессию, пока мы ждали замок — просто повторяем
                // исходный запрос с уже свежим токеном, без второй ротации.
                if (currentAccessToken != null && currentAccessToken != failedAccessToken) {
                    return@withLock buildRequest(response.request, currentAccessToken)
                }

                // Недавно обновление не прошло — до истечения паузы не повторяем.
                if (System.currentTimeMillis() - lastFailureAt < FAILURE_COOLDOWN_MS) {
                    AppLog.warn("NET", "обновление сессии недавно не удалось — не повторяем")
                    throw IOException("обновление сессии недавно не удалось")
                }

                rotate(response.request)
            }
        }
    }

    /**
     * Обновляет пару токенов. Возвращает повторяемый запрос, [IOException] — если обновление
     * не вышло из-за сбоя связи, и `null` — если сессию можно считать погасшей (нужен вход).
     */
    private suspend fun rotate(original: Request): Request? {
        var lostResponses = LOST_RESPONSE_RETRIES
        var oldTokenRetries = STALE_TOKEN_RETRIES
        var currentRefreshToken = tokenStorage.getRefreshToken()
            ?: return null

        // Сбой получения сведений об устройстве не мешает обновлению — уходит без них.
        val deviceInfo = runCatching { deviceInfoProvider.get() }.getOrNull()
        while (true) {
            // Any exception from the call, network or otherwise, is treated as a lost response and
            // retried once with the same refresh token.
            val response = runCatching {
                apiProvider.get().refresh(RefreshRequest(currentRefreshToken, deviceInfo))
            }.getOrNull()

            if (response == null) {
                if (lostResponses <= 0) {
                    throw transientFailure("обновление сессии не дошло до сервера")
                }
                AppLog.warn("NET", "ответ на обновление сессии не дошёл — повтор тем же токеном")
                lostResponses--
                continue
            }

            if (response.isSuccessful) {
                val payload = response.body()
                    ?: throw transientFailure("пустой ответ на обновление сессии")
                // The pair is saved before the retried request is built, so requests queued on the
                // mutex see the new access token and skip rotation.
                tokenStorage.saveSession(payload.accessToken, payload.refreshToken, payload.refreshExpiresAt)
                lastFailureAt = 0L
                return buildRequest(original, payload.accessToken)
            }

            val error = ErrorParser.parse(response)
            // Only a 401 with status "session-race" falls through to the race handling; any other
            // 401 or a 403 ends the session, everything else is transient.
            if (error.code != 401 || error.status != ApiException.STATUS_SESSION_RACE) {
                if (error.code == 401 || error.code == 403) {
                    AppLog.warn("NET", "сессия недействительна (${error.code}) — требуется вход")
                    endSession()
                    return null
                }
                throw transientFailure("обновление сессии недоступно (${error.code})")
            }

            // Гонка: наш refresh-токен уже исчерпан другой попыткой обновления. Если в хранилище
            // к этому времени лежит другой refresh-токен, повторяем обновление с ним.
            val storedRefreshToken = tokenStorage.getRefreshToken()
            // The stored token is switched to at most once (STALE_TOKEN_RETRIES = 1); a second
            // race, or an unchanged or absent stored token, ends the session.
            if (storedRefreshToken != null &&
                storedRefreshToken != currentRefreshToken &&
                oldTokenRetries > 0
            ) {
                AppLog.warn("NET", "гонка обновления сессии — повтор с актуальной парой")
                currentRefreshToken = storedRefreshToken
                oldTokenRetries--
            } else {
                AppLog.warn("NET", "гонка обновления сессии, свежей пары нет — требуется вход")
                endSession()
                return null
            }
        }
    }

    /** Единое место побочных эффектов окончательной потери сессии. */
    private suspend fun endSession() {
        // Storage is cleared before listeners are notified, so anything reacting to invalidation
        // already finds no tokens.
        tokenStorage.clear()
        sessionInvalidation.notifyInvalidated()
    }

    /**
     * Records the failure time that starts the cooldown; the caller must throw the returned
     * exception.
     */
    private fun transientFailure(reason: String): IOException {
        lastFailureAt = System.currentTimeMillis()
        AppLog.warn("NET", reason)
        return IOException(reason)
    }

    /** Подставляет свежий access-токен в заголовок Authorization. */
    private fun buildRequest(original: Request, accessToken: String): Request =
        original.newBuilder().apply {
            header("Authorization", "Bearer $accessToken")
        }.build()

    /**
     * Counts this response plus its prior chain: the first 401 gives 1, a 401 after one retry
     * gives 2.
     */
    private fun responseCount(response: Response): Int {
        var count = 1
        var priorResponse = response.priorResponse
        while (priorResponse != null) {
            count++
            priorResponse = priorResponse.priorResponse
        }
        return count
    }

    private companion object {
        const val FAILURE_COOLDOWN_MS = 3_000L

        const val LOST_RESPONSE_RETRIES = 1

        const val STALE_TOKEN_RETRIES = 1
    }
}
