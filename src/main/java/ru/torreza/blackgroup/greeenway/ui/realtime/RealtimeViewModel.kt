package ru.torreza.blackgroup.greeenway.ui.realtime

import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.ViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import ru.torreza.blackgroup.greeenway.core.realtime.RealtimeClient
import ru.torreza.blackgroup.greeenway.data.remote.dto.RealtimeEvent

/**
 * Держит realtime-соединение: [connect] запускает клиент. Сам ничего не обрабатывает –
 * лишь отдаёт состояние соединения и события клиента.
 */
@HiltViewModel
class RealtimeViewModel @Inject constructor(private val client: RealtimeClient) : ViewModel() {
  /**
   * Both flows are the client's own, not copies, so every holder of this client sees the same
   * state and events.
   */
  val connected: StateFlow<Boolean> = client.connected
  val events: SharedFlow<RealtimeEvent> = client.events

  /**
   * Suspends until client.run() returns.
   */
  suspend fun connect() {
    client.run()
  }

  private var started = false

  /** Запускает поток событий один раз на всё время жизни модели. */
  fun ensureStarted() {
    if (started) return
    started = true
    viewModelScope.launch { connect() }
  }
}
