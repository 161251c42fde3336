/*
 * Keeps the service messages for the stored session and chooses which one to show. refresh loads
 * the list, acknowledge removes the shown message and reports it in the background, and reset
 * clears the list when the session ends. Messages and category are Compose state, so current
 * updates for its readers when either changes.
 */
package ru.torreza.blackgroup.greeenway.ui.service

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.torreza.blackgroup.greeenway.core.logging.AppLog
import ru.torreza.blackgroup.greeenway.data.remote.dto.ServiceMessageDto
import ru.torreza.blackgroup.greeenway.data.repository.AuthRepository

@HiltViewModel
class ServiceMessagesViewModel @Inject constructor(
  private val repository: AuthRepository
) : ViewModel() {

  var messages by mutableStateOf<List<ServiceMessageDto>>(emptyList())
    private set

  // Категория, которую просили показать первой; null — по порядку.
  private var category by mutableStateOf<String?>(null)

  /**
   * Takes the first message whose category equals the selected one, where null matches a null
   * category, and otherwise the first message. For example, categories [A, B] with C selected give
   * A, and an empty list gives null.
   */
  val current: ServiceMessageDto?
    get() = messages.firstOrNull { it.category == category } ?: messages.firstOrNull()

  fun selectCategory(category: String?) {
    this.category = category
  }

  private var refreshJob: Job? = null

  fun refresh() {
    // A second call while a load is still running is ignored.
    if (refreshJob?.isActive == true) return
    refreshJob = viewModelScope.launch {
      if (!repository.hasStoredSession()) {
        messages = emptyList()
        return@launch
      }
      // If the fetch fails, the previous list stays as it was.
      val fresh = runCatching { repository.fetchServiceMessages() }.getOrNull() ?: return@launch
      messages = fresh
      if (fresh.isNotEmpty()) AppLog.data("сервисных сообщений к показу: ${fresh.size}")
    }
  }

  fun acknowledge() {
    val message = current ?: return
    // The message leaves the list before the network call, so a failed acknowledgement is only
    // logged and the message is not restored.
    messages = messages - message
    viewModelScope.launch {
      runCatching { repository.ackServiceMessage(message.id) }
        .onFailure { AppLog.warn("NET", "подтверждение сервисного сообщения не ушло") }
    }
  }

  fun reset() {
    refreshJob?.cancel()
    messages = emptyList()
  }
}
