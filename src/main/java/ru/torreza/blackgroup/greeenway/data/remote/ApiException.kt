package ru.torreza.blackgroup.greeenway.data.remote

/**
 * Ошибка API/сети, уже разобранная до понятного русского текста ([userMessage]).
 * Бросается через [ApiExecutor.requireBody] / [ApiExecutor.requireSuccess].
 *
 * @property status код состояния из тела ответа — `"mobile-api-disabled"` (рубильник),
 *  `"session-race"` (гонка сессии) и т.п.; может быть `null`, поэтому каждое чтение статуса
 *  обязано быть null-safe.
 * @property retryAfter секунды из `Retry-After`
 * @property isDefaultMessage true ⇒ [userMessage] это наш дефолт, а не текст с сервера.
 */
class ApiException(
    val code: Int,
    val userMessage: String,
    val until: String? = null,
    val retryAfter: Int? = null,
    val status: String? = null,
    val isDefaultMessage: Boolean = false,
    /** Описание ошибки из тела ответа. */
    val description: String? = null,
    /** ISO-таймстамп сброса лимита. */
    val resetAt: String? = null,
    /** Цена; null — цены в ответе нет. */
    val price: String? = null,
    /** Чего не хватает. */
    val shortBy: String? = null,
) : Exception(userMessage) {
    /** ровно ли это «мобильный API выключен». */
    val isApiDisabled: Boolean get() = status == STATUS_API_DISABLED

    /**
     * Status codes are compared by exact string equality; a null status never matches, so
     * isApiDisabled is false when the body carried no status.
     */
    companion object {
        /**
         * Must match the server's status string exactly, since isApiDisabled compares with == and
         * no case folding.
         */
        const val STATUS_API_DISABLED = "mobile-api-disabled"
        /** гонка сессии. */
        const val STATUS_SESSION_RACE = "session-race"
    }
}
