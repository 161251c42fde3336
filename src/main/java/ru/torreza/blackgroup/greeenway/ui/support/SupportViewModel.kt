package ru.torreza.blackgroup.greeenway.ui.support

import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.MutableStateFlow
import ru.torreza.blackgroup.greeenway.BuildConfig
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import java.time.Instant
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.launch
import ru.torreza.blackgroup.greeenway.core.logging.AppLog
import ru.torreza.blackgroup.greeenway.core.support.SupportReadStore
import ru.torreza.blackgroup.greeenway.data.remote.ApiException
import ru.torreza.blackgroup.greeenway.data.remote.NetworkException
import ru.torreza.blackgroup.greeenway.data.remote.dto.SupportAttachmentDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.SupportThemeDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.SupportTicketDetailDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.SupportTicketDto
import ru.torreza.blackgroup.greeenway.data.repository.SupportRepository

/**
 * Техподдержка: список обращений, создание обращения и диалог со специалистом.
 */
@HiltViewModel
class SupportViewModel @Inject constructor(
    private val repository: SupportRepository,
    private val readStore: SupportReadStore,
) : ViewModel() {

    // --- Список обращений ---
    var activeTickets by mutableStateOf<List<SupportTicketDto>>(emptyList()); private set
    var closedTickets by mutableStateOf<List<SupportTicketDto>>(emptyList()); private set
    private var activeLoaded = false
    private var closedLoaded = false
    var listLoading by mutableStateOf(false); private set
    var listRefreshing by mutableStateOf(false); private set
    var listError by mutableStateOf<String?>(null); private set
    private val loadingScopes = mutableSetOf<SupportScope>()

    // --- Время последнего просмотра обращений (для «новых ответов») ---
    private var seen by mutableStateOf<Map<String, Long>>(emptyMap())

    init {
        viewModelScope.launch { readStore.seen.collect { seen = it } }
    }

    /** Есть ответ специалиста/системы свежее, чем последнее открытие обращения. */
    fun isUnread(ticket: SupportTicketDto): Boolean {
        val kind = ticket.lastMessageSenderKind
        if (kind != "specialist" && kind != "system") return false
        val at = ticket.lastMessageAt?.toEpochMillisOrNull() ?: return false
        return at > (seen[ticket.id] ?: 0L)
    }

    /** id активных обращений с новыми ответами. */
    val unreadTicketIds: Set<String>
        get() = activeTickets.filter { isUnread(it) }.map { it.id }.toSet()

    val unreadCount: Int get() = unreadTicketIds.size

    fun ensureTicketsLoaded(scope: SupportScope) {
        if (if (scope == SupportScope.ACTIVE) !activeLoaded else !closedLoaded) loadTickets(scope, isRefresh = false)
    }

    fun refreshTickets(scope: SupportScope) = loadTickets(scope, isRefresh = true)

    /** Тихое обновление активных, без индикаторов загрузки и ошибок. */
    fun refreshActiveQuiet() {
        viewModelScope.launch {
            runCatching { applyActive(repository.tickets(SupportScope.ACTIVE.query)) }
        }
    }

    private fun loadTickets(scope: SupportScope, isRefresh: Boolean) {
        if (scope in loadingScopes) return
        loadingScopes += scope
        viewModelScope.launch {
            if (isRefresh) listRefreshing = true else listLoading = true
            try {
                val items = repository.tickets(scope.query)
                if (scope == SupportScope.ACTIVE) applyActive(items) else {
                    closedTickets = items; closedLoaded = true
                }
                listError = null
            } catch (e: CancellationException) { throw e } catch (t: Throwable) {
                listError = errorText(t)
            } finally {
                loadingScopes -= scope
                listLoading = false; listRefreshing = false
            }
        }
    }

    private fun applyActive(items: List<SupportTicketDto>) {
        activeTickets = items; activeLoaded = true
    }

    // --- Создание ---
    var themes by mutableStateOf<List<SupportThemeDto>>(emptyList()); private set
    var themesLoading by mutableStateOf(false); private set
    var themesError by mutableStateOf<String?>(null); private set
    var creating by mutableStateOf(false); private set
    var createError by mutableStateOf<String?>(null); private set

    fun loadThemes() {
        if (themesLoading || themes.isNotEmpty()) return
        viewModelScope.launch {
            themesLoading = true; themesError = null
            try { themes = repository.themes() }
            catch (e: CancellationException) { throw e }
            catch (t: Throwable) { themesError = errorText(t) }
            finally { themesLoading = false }
        }
    }

    /** @param images выбранные в Пикере фото (локальные; может быть пусто). */
    fun createTicket(
        themeIds: List<String>,
        body: String,
        images: List<Uri>,
        attachLogs: Boolean,
        onCreated: (SupportTicketDetailDto) -> Unit,
    ) {
        if (creating) return
        viewModelScope.launch {
            creating = true; createError = null
            try {
                val ticket = repository.createTicket(themeIds, body.trim(), images, attachLogs)
                setCurrent(ticket)
                activeLoaded = false; refreshActiveQuiet()
                AppLog.data("поддержка: создано обращение")
                onCreated(ticket)
            } catch (e: CancellationException) { throw e }
            catch (t: Throwable) { createError = errorText(t) }
            finally { creating = false }
        }
    }

    // --- Диалог ---
    var currentTicket by mutableStateOf<SupportTicketDetailDto?>(null); private set
    var ticketLoading by mutableStateOf(false); private set
    var ticketError by mutableStateOf<String?>(null); private set
    var sending by mutableStateOf(false); private set
    var sendError by mutableStateOf<String?>(null); private set

    fun openTicket(id: String) {
        val sameAsShown = currentTicket?.id == id
        viewModelScope.launch {
            if (!sameAsShown) { currentTicket = null; ticketLoading = true }
            ticketError = null
            try { setCurrent(repository.ticket(id)) }
            catch (e: CancellationException) { throw e }
            catch (t: Throwable) {
                // Повторная загрузка того же обращения не затирает уже открытый диалог ошибкой.
                if (!sameAsShown) ticketError = errorText(t)
            }
            finally { ticketLoading = false }
        }
    }

    fun refreshCurrent() {
        val id = currentTicket?.id ?: return
        viewModelScope.launch { runCatching { setCurrent(repository.ticket(id)) } }
    }

    /** @param images/[attachLogs] выбранные в Пикере фото и «+ лог» (могут быть пусты/false). */
    fun sendMessage(body: String, images: List<Uri>, attachLogs: Boolean, onSent: () -> Unit = {}) {
        val id = currentTicket?.id ?: return
        if (sending) return
        viewModelScope.launch {
            sending = true; sendError = null
            try {
                // С вложениями или логом — через sendAttachments (текст может быть пустым), иначе простое сообщение.
                val updated = if (images.isNotEmpty() || attachLogs) {
                    repository.sendAttachments(id, body.trim().ifBlank { null }, images, attachLogs)
                } else {
                    repository.sendMessage(id, body.trim())
                }
                setCurrent(updated)
                activeLoaded = false; refreshActiveQuiet(); onSent()
            } catch (e: CancellationException) { throw e }
            catch (t: Throwable) {
                sendError = errorText(t)
            } finally { sending = false }
        }
    }

    fun clearSendError() { sendError = null }

    fun leaveTicket() { currentTicket = null; ticketError = null; sendError = null; _state.value = SupportState() }

    private val _state = MutableStateFlow(SupportState())
    /** Открыт ли чат обращения. */
    val state: StateFlow<SupportState> = _state.asStateFlow()

    /** После переподключения: открытый чат и список активных обращений. */
    fun refreshAfterReconnect() {
        refreshCurrent()
        refreshActiveQuiet()
    }

    // --- Вложения ---

    /** URL фото вложения текущего обращения; null, если обращение не открыто. */
    fun imageUrl(attachmentId: String): String? {
        val ticketId = currentTicket?.id ?: return null
        return "${BuildConfig.BASE_URL.trimEnd('/')}/m/v1/me/support/tickets/$ticketId/attachments/$attachmentId"
    }

    fun downloadAttachment(attachment: SupportAttachmentDto, onReady: (File) -> Unit, onError: (String) -> Unit) {
        val ticketId = currentTicket?.id ?: return
        viewModelScope.launch {
            try { onReady(repository.downloadAttachment(ticketId, attachment.id, attachment.fileName, attachment.mime)) }
            catch (e: CancellationException) { throw e }
            catch (t: Throwable) {
                // Пользователю — понятный текст ошибки, без внутренней диагностики.
                onError(errorText(t))
            }
        }
    }

    // --- Realtime ---
    /**
     * Сигнал об изменениях: тихо обновляем активные и, если открыт диалог, перезапрашиваем его.
     */
    fun onRealtimeEvent(ticketId: String?) {
        refreshActiveQuiet()
        if (ticketId != null && currentTicket?.id == ticketId) {
            refreshCurrent()
            return
        }
        if (currentTicket != null) refreshCurrent()
    }

    /** Сбрасывает состояние и отметки прочитанного. */
    fun reset() {
        activeTickets = emptyList(); closedTickets = emptyList()
        activeLoaded = false; closedLoaded = false
        themes = emptyList(); currentTicket = null; _state.value = SupportState()
        listError = null; ticketError = null; sendError = null; createError = null
        listLoading = false; listRefreshing = false
        viewModelScope.launch { runCatching { readStore.clear() } }
    }

    // --- helpers ---
    private suspend fun setCurrent(ticket: SupportTicketDetailDto) {
        currentTicket = ticket
        _state.value = SupportState(isOpen = true)
        ticket.lastMessageAt?.toEpochMillisOrNull()?.let { readStore.markSeen(ticket.id, it) }
    }

    private fun errorText(t: Throwable): String = when (t) {
        is ApiException -> t.userMessage
        is NetworkException -> "Нет соединения. Проверьте интернет и попробуйте снова."
        else -> "Что-то пошло не так. Попробуйте ещё раз."
    }

    private fun String.toEpochMillisOrNull(): Long? =
        runCatching { Instant.parse(this).toEpochMilli() }.getOrNull()
}

/** Состояние раздела поддержки, которое видит корневой экран. */
data class SupportState(val isOpen: Boolean = false)
