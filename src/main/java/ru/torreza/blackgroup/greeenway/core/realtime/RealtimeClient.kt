package ru.torreza.blackgroup.greeenway.core.realtime

import ru.torreza.blackgroup.greeenway.BuildConfig
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources
import ru.torreza.blackgroup.greeenway.core.logging.AppLog
import ru.torreza.blackgroup.greeenway.core.logging.LogLevel
import ru.torreza.blackgroup.greeenway.data.remote.dto.RealtimeEvent
import ru.torreza.blackgroup.greeenway.data.repository.AuthRepository

/**
 * Держит single SSE-соединение с серверным стримом. Приходящие события кладёт в [events].
 *
 * Цикл переподключения: получить одноразовый тикет → открыть поток → при обрыве подождать
 * (экспоненциальный бэкофф с потолком) и начать снова. На каждой попытке тикет запрашивается заново.
 *
 * Бэкофф удваивается после каждого ожидания; сбрасывается он только после «рабочей» сессии —
 * той, что принесла хотя бы одно событие или продержалась не меньше [MIN_USEFUL_SESSION_MS].
 */
@Singleton
class RealtimeClient @Inject constructor(
    private val repository: AuthRepository,
    @Named("sse") private val client: OkHttpClient,
    private val json: Json,
) {

    private val _connected = MutableStateFlow(false)
    /** true, пока открыт поток. */
    val connected: StateFlow<Boolean> = _connected.asStateFlow()

    private val _events = MutableSharedFlow<RealtimeEvent>(extraBufferCapacity = 64)
    val events: SharedFlow<RealtimeEvent> = _events

    suspend fun run() {
        var backoff = BASE_BACKOFF_MS
        try {
            while (coroutineContext.isActive) {
                // Нет тикета — сеть/сервер. Ждём по бэкоффу и пробуем снова.
                val ticket = runCatching { repository.fetchRealtimeTicket().ticket }.getOrNull()
                if (ticket.isNullOrBlank()) {
                    delay(backoff)
                    backoff = nextBackoff(backoff)
                    continue
                }
                // Помнит, приносила ли сессия живые данные (событие или содержательный коннект).
                val productive = awaitStream(ticket)
                // A cancelled coroutine leaves awaitStream without a normal result, so this guard
                // stops the loop before another delay and ticket request.
                if (!coroutineContext.isActive) break
                // Удачная сессия — связь в норме, следующий обрыв начинаем с базового бэкоффа,
                // а не с устаревшего потолка от прошлой серии ошибок.
                if (productive) backoff = BASE_BACKOFF_MS
                // The wait runs even after a productive session, so reconnects are never
                // immediate; after a reset the first wait is 1 s, then 2, 4, 8, 16, then capped at
                // 30 s.
                delay(backoff)
                backoff = nextBackoff(backoff)
            }
        } finally {
            // Корутина завершена или снята — индикатор возвращается в «не на линии».
            _connected.value = false
        }
    }

    /**
     * Открывает поток и приостанавливается до его разрыва.
     * @return `true`, если сессия была продуктивной: получала события или реально держала соединение
     *   (с момента open прошло >= [MIN_USEFUL_SESSION_MS]) — это сбрасывает бэкофф;
     *   `false` — поток так и не открылся либо оборвался раньше без единого события, что бэкофф растит.
     */
    private suspend fun awaitStream(ticket: String): Boolean = suspendCancellableCoroutine { cont ->
        // Когда открылся поток и был ли на нём хоть один event.
        val openedAtMs = AtomicLong(0L)
        // Listener callbacks run on OkHttp threads, not the coroutine, so the shared state is held
        // in atomics.
        val gotEvent = AtomicBoolean(false)

        val url = "${BuildConfig.BASE_URL.trimEnd('/')}$STREAM_PATH"
            .toHttpUrl()
            .newBuilder()
            .addQueryParameter("ticket", ticket)
            .build()

        val request = Request.Builder()
            .url(url)
            .header("Accept", "text/event-stream")
            .build()

        /** Завершает удержание [cont]. */
        fun finish() {
            // Поток закрыт — индикатор гасим в любом случае.
            _connected.value = false
            // Если корутину уже снимают — резюмить нечего (и нельзя).
            if (!cont.isActive) return

            val openedAt = openedAtMs.get()
            // A stream that never opened counts as zero duration, so a failed connect is never
            // productive by time alone.
            val durationMs = if (openedAt != 0L) System.currentTimeMillis() - openedAt else 0L
            // Продуктивная = принесла событие ИЛИ после open прожила столько, чтобы
            // считать линию рабочей.
            val productive = gotEvent.get() || durationMs >= MIN_USEFUL_SESSION_MS
            cont.resume(productive)
        }

        val listener = object : EventSourceListener() {
            override fun onOpen(eventSource: EventSource, response: Response) {
                openedAtMs.set(System.currentTimeMillis())
                _connected.value = true
                AppLog.net("SSE подключён")
            }

            override fun onEvent(
                eventSource: EventSource,
                id: String?,
                type: String?,
                data: String,
            ) {
                // A blank payload or JSON that fails to parse is dropped without marking the
                // session productive.
                if (data.isBlank()) return
                val event = runCatching {
                    json.decodeFromString<RealtimeEvent>(data)
                }.getOrNull() ?: return
                // Любое разобранное событие, включая ping, делает сессию продуктивной.
                gotEvent.set(true)
                if (event.type == PING) return
                AppLog.net("SSE событие: ${event.type}")
                // tryEmit never suspends the OkHttp thread; with no collectors the event is lost,
                // and past 64 buffered items it is dropped.
                _events.tryEmit(event)
            }

            override fun onClosed(eventSource: EventSource) {
                AppLog.net("SSE закрыт")
                finish()
            }

            override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                // The fallback order is exception class name, then HTTP code, then a generic
                // label, because both t and response may be null.
                val cause = t?.javaClass?.simpleName ?: response?.code ?: "ошибка"
                AppLog.net("SSE обрыв: $cause", LogLevel.WARN)
                finish()
            }
        }

        val source = EventSources.createFactory(client).newEventSource(request, listener)
        // Cancelling the coroutine closes the stream; finish then sees an inactive cont and does
        // not resume it.
        cont.invokeOnCancellation { source.cancel() }
    }

    private fun nextBackoff(current: Long): Long =
        (current * 2).coerceAtMost(MAX_BACKOFF_MS)

    private companion object {
        const val BASE_BACKOFF_MS = 1_000L
        const val MAX_BACKOFF_MS = 30_000L
        /**
         * Минимальное время удержания коннекта, после которого считаем сессию «рабочей» даже без
         * ни одного переданного события.
         */
        const val MIN_USEFUL_SESSION_MS = 30_000L
        const val PING = "ping"
        const val STREAM_PATH = "/m/v1/realtime/stream"
    }
}
