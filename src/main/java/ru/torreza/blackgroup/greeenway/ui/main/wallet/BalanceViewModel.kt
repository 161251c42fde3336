/*
 * Pages through balance operations from AuthRepository and exposes them as Compose state for a
 * screen. loadInitial fetches the first page without a cursor and replaces the list. loadMore
 * appends later pages using the saved nextCursor until a page comes back with a null cursor. Both
 * run in viewModelScope, and the loading flags stop them from overlapping, except when a forced
 * reload starts while an append is still pending.
 */
package ru.torreza.blackgroup.greeenway.ui.main.wallet

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch
import ru.torreza.blackgroup.greeenway.data.remote.ApiException
import ru.torreza.blackgroup.greeenway.data.remote.NetworkException
import ru.torreza.blackgroup.greeenway.data.remote.dto.BalanceOperationDto
import ru.torreza.blackgroup.greeenway.data.repository.AuthRepository

/** Экран истории операций по балансу. */
@HiltViewModel
class BalanceViewModel @Inject constructor(
    private val repository: AuthRepository,
) : ViewModel() {
    var items by mutableStateOf<List<BalanceOperationDto>>(emptyList())
        private set
    var loading by mutableStateOf(false)
        private set
    var loadingMore by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set

    /**
     * Null before the first successful load and after the last page, and loadMore does nothing
     * while it is null.
     */
    private var nextCursor: String? = null
    var endReached by mutableStateOf(false)
        private set
    private var started = false

    /** Загрузить первую страницу. Повторный вызов без force ничего не делает. */
    fun loadInitial(force: Boolean = false) {
        if (loading || (started && !force)) return
        // Set before the coroutine runs, so any later call without force is ignored even if this
        // load fails, and only force=true retries.
        started = true
        viewModelScope.launch {
            loading = true
            error = null
            try {
                val page = repository.fetchBalanceOperations(PAGE_SIZE, null)
                items = page.items
                nextCursor = page.nextCursor
                // A null cursor marks the last page, so endReached becomes true and loadMore stops
                // requesting.
                endReached = page.nextCursor == null
            } catch (e: ApiException) {
                error = e.userMessage
            } catch (_: NetworkException) {
                error = "Нет соединения. Проверьте интернет и попробуйте снова."
            } finally {
                loading = false
            }
        }
    }

    /** Дозагрузить следующую страницу по сохранённому курсору. */
    fun loadMore() {
        if (loading || loadingMore || endReached) return
        // Captured before launching so the stale-page check after the request can compare against
        // it.
        val cursor = nextCursor ?: return
        viewModelScope.launch {
            loadingMore = true
            try {
                val page = repository.fetchBalanceOperations(PAGE_SIZE, cursor)
                // A forced reload that moved the cursor meanwhile has replaced the list, so this
                // page is dropped.
                if (nextCursor != cursor) return@launch
                // Assigns a new list instead of mutating the old one, so the state sees a new
                // value and the screen recomposes.
                items = items + page.items
                nextCursor = page.nextCursor
                endReached = page.nextCursor == null
            } catch (_: ApiException) {
                // ошибка игнорируется - следующий вызов повторит запрос с тем же курсором
            } catch (_: NetworkException) {
            } finally {
                loadingMore = false
            }
        }
    }

    private companion object {
        /**
         * Used for both the first page and every appended page.
         */
        const val PAGE_SIZE = 30
    }
}
