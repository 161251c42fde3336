package ru.torreza.blackgroup.greeenway.data.remote

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.runBlocking

import okhttp3.Interceptor
import okhttp3.Response

import ru.torreza.blackgroup.greeenway.core.storage.SecureTokenStorage

/**
 * Подставляет `Authorization: Bearer <token>` в каждый запрос кроме auth-эндпоинтов, которые
 * идут без токена. Токен берётся из [SecureTokenStorage]; `runBlocking` здесь нужен — интерцепторы
 * OkHttp синхронны. Токен читается на каждом запросе, кэша нет.
 */
@Singleton
class AuthInterceptor @Inject constructor(
    private val tokenStorage: SecureTokenStorage,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // auth-эндпоинты идут без токена.
        if ("/auth/" in request.url.encodedPath) return chain.proceed(request)
        // With no stored token the request still goes out, unauthenticated, rather than failing
        // here.
        val token = runBlocking { tokenStorage.getAccessToken() } ?: return chain.proceed(request)
        // header replaces any Authorization header the caller set.
        return chain.proceed(request.newBuilder().header("Authorization", "Bearer $token").build())
    }
}
