/*
 * Supplies the settings screen with toggle values and storage sizes. Toggle values come from the
 * settings store as a state flow that starts at once with the defaults, and each change is written
 * back in a coroutine. Storage sizes are gathered into one StorageUiState, with device and log
 * sizes read on the IO dispatcher. Clearing the EPL cache sets a busy flag, runs the clear, then
 * starts a new size count.
 */
package ru.torreza.blackgroup.greeenway.ui.main.settings

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.torreza.blackgroup.greeenway.core.epl.EplStore
import ru.torreza.blackgroup.greeenway.core.logging.AppLog
import ru.torreza.blackgroup.greeenway.core.settings.SettingToggle
import ru.torreza.blackgroup.greeenway.core.settings.SettingsStore
import ru.torreza.blackgroup.greeenway.core.storage.readDeviceStorage

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val store: SettingsStore,
    private val eplStore: EplStore,
) : ViewModel() {

    /**
     * Eagerly starts collecting as soon as the view model exists, so the map follows the store
     * even before any UI collects. Until the store emits, the map holds SettingToggle.defaults().
     */
    val toggles: StateFlow<Map<SettingToggle, Boolean>> =
        store.toggles.stateIn(viewModelScope, SharingStarted.Eagerly, SettingToggle.defaults())

    /** Объёмы памяти устройства, кэша ЭПЛ и логов. */
    var storage by mutableStateOf(StorageUiState())
        private set

    /** Идёт очистка кэша ЭПЛ. */
    var clearing by mutableStateOf(false)
        private set

    fun set(toggle: SettingToggle, value: Boolean) {
        // The new value appears in toggles only after the store's flow emits it.
        viewModelScope.launch { store.set(toggle, value) }
    }

    /** Пересчитать объёмы: место на устройстве, кэш ЭПЛ и файл логов. */
    fun refreshStorage(activeWaybillId: String?) {
        viewModelScope.launch {
            // All four values are gathered first and storage is assigned once, so the UI never
            // shows new sizes mixed with old ones.
            val device = withContext(Dispatchers.IO) { readDeviceStorage() }
            val eplBytes = eplStore.cacheSizeBytes()
            // The clearable amount depends on the active waybill id, and a null id is passed to
            // the store unchanged.
            val clearable = eplStore.clearableBytes(activeWaybillId)
            val log = withContext(Dispatchers.IO) { AppLog.logsSizeBytes() }
            storage = StorageUiState(
                device = device,
                eplCacheBytes = eplBytes,
                clearableBytes = clearable,
                logsBytes = log,
                loading = false,
            )
        }
    }

    /** Очистить кэш ЭПЛ и обновить объёмы. */
    fun clearEplCache(activeWaybillId: String?) {
        // A repeat request is ignored while a clear is still in progress.
        if (clearing) return
        viewModelScope.launch {
            clearing = true
            eplStore.clearCache(activeWaybillId)
            clearing = false
            // The count runs after the clear and the flag reset, so the sizes match the emptied
            // cache. refreshStorage launches its own coroutine.
            refreshStorage(activeWaybillId)
        }
    }
}
