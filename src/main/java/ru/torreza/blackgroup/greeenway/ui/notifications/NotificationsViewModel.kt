/*
 * Holds the notification feed. At creation, cached items fill the list. After that, each poll
 * replaces items with the first server page and plays a sound for the first unread notification
 * missing from the previous poll. seenIds links successive polls, so the first poll only records
 * ids and stays silent. markRead edits items only after the server accepts the change, and
 * unreadCount is recomputed from items on every read.
 */
package ru.torreza.blackgroup.greeenway.ui.notifications

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import ru.torreza.blackgroup.greeenway.core.notifications.NotificationSoundPlayer
import ru.torreza.blackgroup.greeenway.core.settings.SettingToggle
import ru.torreza.blackgroup.greeenway.core.settings.SettingsStore
import ru.torreza.blackgroup.greeenway.data.remote.ApiException
import ru.torreza.blackgroup.greeenway.data.remote.NetworkException
import ru.torreza.blackgroup.greeenway.data.remote.dto.NotificationDto
import ru.torreza.blackgroup.greeenway.data.repository.AuthRepository
import javax.inject.Inject

/** Центр уведомлений: лента, счётчик непрочитанных, отметка о прочтении, звук новых. */
@HiltViewModel
class NotificationsViewModel @Inject constructor(
    private val repository: AuthRepository,
    private val soundPlayer: NotificationSoundPlayer,
    private val settingsStore: SettingsStore,
) : ViewModel() {

    var items by mutableStateOf<List<NotificationDto>>(emptyList())
        private set
    var error by mutableStateOf<String?>(null)
        private set

    val unreadCount: Int get() = items.count { !it.read }

    /**
     * With one buffer slot, tryEmit never suspends. With no collector the request is dropped, and
     * while the slot is still full a further request is lost.
     */
    private val _openCenter = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /** Просьбы открыть центр уведомлений (вкладка «Профиль»). */
    val openCenter: Flow<Unit> = _openCenter.asSharedFlow()

    // Id уже виденных уведомлений; null — лента ещё не загружалась, и звука нет.
    private var seenIds: Set<String>? = null

    init {
        viewModelScope.launch {
            // The cache only fills a still-empty list, so a poll that finished first is not
            // overwritten by cached data.
            repository.cachedNotifications()?.let { cached -> if (items.isEmpty()) items = cached }
        }
    }

    /** Перечитывает первую страницу; о новом непрочитанном сообщает звук (если он включён). */
    fun poll() {
        viewModelScope.launch {
            try {
                val fresh = repository.fetchNotifications(limit = PAGE_SIZE).items
                val known = seenIds
                // Example: seenIds {a, b} and a fresh page [c unread, b, d read] give arrived [c].
                // d is skipped because it is already read.
                val arrived = if (known == null) emptyList() else fresh.filter { !it.read && it.id !in known }
                seenIds = fresh.mapTo(HashSet()) { it.id }
                items = fresh
                error = null
                // Only one sound per poll, for the first new item in page order, however many
                // arrived.
                arrived.firstOrNull()?.let { playSound(it) }
            } catch (e: ApiException) {
                error = e.userMessage
            } catch (e: NetworkException) {
                error = e.message
            }
        }
    }

    /** Отмечает прочитанными [ids] (null — все). */
    fun markRead(ids: List<String>? = null) {
        viewModelScope.launch {
            runCatching { repository.markNotificationsRead(ids) }.onSuccess {
                // ids == null marks every loaded item. Any failure leaves items unchanged and sets
                // no error.
                items = items.map { if (ids == null || it.id in ids) it.copy(read = true) else it }
            }
        }
    }

    fun requestOpenCenter() {
        _openCenter.tryEmit(Unit)
    }

    private suspend fun playSound(notification: NotificationDto) {
        // A missing toggle counts as off, so only an explicit true plays. first() reads the
        // current settings once.
        if (settingsStore.toggles.first()[SettingToggle.NOTIF_SOUND] == true) {
            soundPlayer.play(notificationSeverity(notification.type))
        }
    }

    private companion object {
        const val PAGE_SIZE = 50
    }
}
