package ru.torreza.blackgroup.greeenway.ui.main.waybill

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ru.torreza.blackgroup.greeenway.data.remote.ApiException
import ru.torreza.blackgroup.greeenway.data.remote.NetworkException
import ru.torreza.blackgroup.greeenway.data.remote.dto.WaybillDto
import ru.torreza.blackgroup.greeenway.data.repository.AuthRepository

@HiltViewModel
class WaybillHistoryViewModel @Inject constructor(private val repository: AuthRepository) : ViewModel() {

    // Признак того, что история уже загружена.
    private var loaded = false
    private var loadJob: Job? = null

    var items by mutableStateOf<List<WaybillDto>>(emptyList())
        private set
    var loading by mutableStateOf(false)
        private set
    var refreshing by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set

    /** Загружает историю, если она ещё не загружена. */
    fun ensureLoaded() { if (!loaded) load(refresh = false) }

    /** Явное обновление: загружает историю заново. */
    fun refresh() = load(refresh = true)

    /** Свежая история после переподключения; не загруженная ещё история ждёт открытия. */
    fun search() { if (loaded) refresh() }

    /** Сбросить загруженное состояние. */
    fun reset() {
        // The running load is cancelled, so it neither restores old items nor clears the flags of
        // a newer load; clearing loading and refreshing lets that new load start at once.
        loadJob?.cancel()
        items = emptyList(); loading = false; refreshing = false; error = null; loaded = false
    }

    private fun load(refresh: Boolean) {
        // A call made while a load or refresh is in flight is dropped, not queued, so a refresh
        // during the first load does nothing.
        if (loading || refreshing) return
        loadJob = viewModelScope.launch {
            if (refresh) refreshing = true else loading = true
            try {
                // The inner try only catches the two known exceptions; the outer finally clears
                // both flags even when some other exception escapes.
                try {
                    items = repository.fetchWaybills()
                    // loaded is set only on success, so after any error the next ensureLoaded()
                    // tries again.
                    error = null; loaded = true
                } catch (e: ApiException) {
                    // This status clears items on purpose, so an old cached list is never shown
                    // when history access is denied.
                    if (e.status == HISTORY_DISABLED) {
                        // Доступ к истории запрещён: вместо кешированного списка — нейтральное сообщение.
                        error = HISTORY_DISABLED_TEXT; items = emptyList()
                    } else {
                        error = e.userMessage; fallbackToCache()
                    }
                } catch (e: NetworkException) {
                    error = "Нет соединения. Проверьте интернет и попробуйте снова."; fallbackToCache()
                }
            } finally { if (isActive) { loading = false; refreshing = false } }
        }
    }

    /** Сбросить признак загрузки — следующий ensureLoaded() загрузит список заново. */
    fun invalidate() { loaded = false }

    /** При ошибке: показать кешированные путёвки (если список пуст и кеш есть). */
    private suspend fun fallbackToCache() {
        // Cached data never replaces a list already on screen; a null cache leaves items empty.
        if (items.isEmpty()) repository.cachedWaybills()?.let { items = it }
    }

    private companion object {
        const val HISTORY_DISABLED = "waybill-history-disabled"
        const val HISTORY_DISABLED_TEXT =
            "Доступ к истории путевых листов предоставляется по запросу к контрагенту. " +
                "Обратитесь в ваш парк или поддержку для получения дополнительной информации."
    }
}
