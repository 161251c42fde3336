package ru.torreza.blackgroup.greeenway.data.remote

import java.io.IOException
import java.util.concurrent.CancellationException

import javax.inject.Inject
import javax.inject.Singleton

import retrofit2.Response

import ru.torreza.blackgroup.greeenway.core.logging.AppLog

/**
 * Единое место преобразования [Response] в значение.
 * Парсит неудачный HTTP-ответ в [ApiException] текстом с сервера ([ErrorParser]) и
 * нормализует сетевые/парсинг-ошибки ([NetworkException] или [ApiException] с понятным текстом
 * вместо сырого исключения). Функции бросают, ловить — на стороне вызывающего.
 */
@Singleton
class ApiExecutor @Inject constructor() {
    companion object {
        /** код [ApiException] на некорректном теле ответа. */
        const val RESPONSE_PARSE_ERROR_CODE = 0
    }

    /** @return распарсенное тело или [ApiException] (с текстом сервера) при неуспехе/пустом теле. */
    suspend fun <T> requireBody(call: suspend () -> Response<T>): T {
        val response = execute(call)
        if (!response.isSuccessful) {
            // The parsed error is logged once here, then thrown; execute itself does not log
            // non-2xx responses.
            val error = ErrorParser.parse(response).also(::logApiError)
            throw error
        }
        // A successful response with a null body, such as 204, becomes an ApiException carrying
        // the real HTTP code.
        return response.body()
            ?: throw ApiException(response.code(), "Пустой ответ сервера.")
    }

    /** @return [ApiException] (с текстом сервера) при неуспехе. */
    suspend fun requireSuccess(call: suspend () -> Response<Unit>) {
        val response = execute(call)
        if (!response.isSuccessful) {
            val error = ErrorParser.parse(response).also(::logApiError)
            throw error
        }
    }

    /**
     * Выполняет [call] с той же нормализацией ошибок, что и `requireBody`/`requireSuccess`.
     * Возвращает неуспешный [Response], а не бросает — вызывающий решает *по коду*.
     */
    suspend fun <T> execute(call: suspend () -> Response<T>): Response<T> =
        try {
            // ApiException is rethrown unchanged before the Throwable branch, so a call that
            // already threw one keeps its code and server text.
            call()
        } catch (error: ApiException) {
            throw error
        } catch (cancellation: CancellationException) {
            // Cancellation must propagate as is; otherwise the Throwable branch below would turn a
            // cancelled coroutine into a parse error.
            throw cancellation
        } catch (error: IOException) {
            // IOException is checked before Throwable so connection failures become
            // NetworkException, not "Некорректный ответ сервера.".
            throw NetworkException(error)
        } catch (error: Throwable) {
            // пустое/битое тело успешного ответа попадает сюда — вместо сырого исключения
            // понятный текст + запись об этом в нашем логе.
            AppLog.error("некорректный ответ сервера: ${error::class.java.simpleName}", error)
            // Code 0 marks a client-side parse failure, which no HTTP status can produce, so
            // callers can tell it from server errors.
            throw ApiException(RESPONSE_PARSE_ERROR_CODE, "Некорректный ответ сервера.")
        }

    /** Пишет ошибку API в лог с доменом `NET`: код, статус (если есть) и текст для пользователя. */
    private fun logApiError(e: ApiException) =
        AppLog.warn("NET", "ошибка API ${e.code}${e.status?.let { " · $it" } ?: ""}: ${e.userMessage}")
}
