/*
 * Turns a failed Retrofit response into an ApiException built from the HTTP code and, when
 * present, a JSON error body. parse reads the body text, parses it as a JSON object, and reads
 * each field leniently, so a missing or wrongly typed field becomes null rather than an error.
 * When the body is missing, unreadable, not an object, or parsing throws, fallback builds the
 * exception from the code alone. defaultMessage supplies the wording whenever the server gives no
 * usable message.
 */
package ru.torreza.blackgroup.greeenway.data.remote

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import retrofit2.Response

/**
 * Парсер тела ошибок сервера в [ApiException].
 *
 * Читает из JSON-объекта поля `status`, `message` (строка или массив строк),
 * `until`, `retryAfter`, `description`, `resetAt`, `price`, `shortBy`.
 *
 * Если парсить не получилось — возвращаем fallback по HTTP-коду с
 * человеческим сообщением.
 */
internal object ErrorParser {

    /**
     * Unknown keys are skipped and lenient mode accepts non-strict JSON, so extra or loosely
     * formatted fields do not push the result into fallback.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    fun parse(response: Response<*>): ApiException {
        val code = response.code()
        // A failure while reading the body becomes null here and then goes to fallback, so parse
        // itself does not throw for an unreadable body.
        val raw = runCatching { response.errorBody()?.string() }.getOrNull()
        if (raw.isNullOrBlank()) return fallback(code)

        return runCatching {
            // Valid JSON that is not an object, such as an array or a bare string, goes to
            // fallback. Malformed text throws and is caught by the getOrElse below.
            val obj = json.parseToJsonElement(raw) as? JsonObject
                ?: return@runCatching fallback(code)

            // Nested objects or arrays fail the JsonPrimitive cast and JSON null gives a null
            // content, so every optional field below ends up null in those cases.
            val status = (obj["status"] as? JsonPrimitive)?.contentOrNull
            val rawMessage = obj.extractMessage()
            val until = (obj["until"] as? JsonPrimitive)?.contentOrNull
            // The value is parsed from the primitive's text, so both 30 and "30" give 30, while
            // 1.5 or "soon" give null.
            val retryAfter = (obj["retryAfter"] as? JsonPrimitive)?.intOrNull
            val description = (obj["description"] as? JsonPrimitive)?.contentOrNull
            val resetAt = (obj["resetAt"] as? JsonPrimitive)?.contentOrNull
            val price = (obj["price"] as? JsonPrimitive)?.contentOrNull
            val shortBy = (obj["shortBy"] as? JsonPrimitive)?.contentOrNull

            // isDefaultMessage is true only when the server gave no usable message, so callers can
            // tell server wording from a code-based default.
            ApiException(
                code = code,
                userMessage = rawMessage ?: defaultMessage(code, status),
                until = until,
                retryAfter = retryAfter,
                status = status,
                isDefaultMessage = rawMessage == null,
                description = description,
                resetAt = resetAt,
                price = price,
                shortBy = shortBy,
            )
        }.getOrElse { fallback(code) }
    }

    /**
     * The status is unknown here, so the message depends on the code alone.
     */
    private fun fallback(code: Int) = ApiException(
        code = code,
        userMessage = defaultMessage(code, null),
        isDefaultMessage = true,
    )

    /**
     * Массив строк в `message` склеиваем через перевод строки в одну
     * многострочную подпись; пустой результат даёт null.
     */
    private fun JsonObject.extractMessage(): String? {
        val element = this["message"] ?: return null
        return when {
            element is JsonArray -> {
                // Null and non-primitive array items are dropped before joining, so [null, {}]
                // yields null.
                element.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
                    .joinToString("\n")
                    .takeIf { it.isNotBlank() }
            }
            // A numeric message such as 5 becomes the text "5".
            element is JsonPrimitive -> element.contentOrNull
            else -> null
        }
    }

    /**
     * The status is checked first, so an API_DISABLED status gets the administrator message even
     * with code 503.
     */
    private fun defaultMessage(code: Int, status: String?): String = when {
        status == ApiException.STATUS_API_DISABLED ->
            "Сервис временно отключён администратором. Попробуйте позже."
        code == 400 -> "Некорректные данные запроса."
        code == 401 -> "Сессия истекла. Войдите снова."
        code == 403 -> "Учётная запись заблокирована."
        code == 404 -> "Данные не найдены."
        code == 409 -> "Действие уже выполнено или недоступно сейчас."
        code == 422 -> "Данные не прошли проверку."
        code == 423 -> "Вход временно заблокирован."
        code == 429 -> "Слишком много попыток. Попробуйте позже."
        code == 503 -> "Сервис временно недоступен. Попробуйте позже."
        // Code 503 was already matched above, so this branch covers the other 5xx codes, such as
        // 502.
        code in 500..599 -> "Ошибка сервера. Попробуйте позже."
        else -> "Что-то пошло не так (код $code)."
    }
}
