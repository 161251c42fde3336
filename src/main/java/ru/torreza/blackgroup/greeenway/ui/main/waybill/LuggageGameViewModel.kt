/*
 * Exposes the stored best luggage score as a StateFlow, collected eagerly from creation and
 * starting at 0, and passes finished scores to the settings store.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import ru.torreza.blackgroup.greeenway.core.settings.SettingsStore

@HiltViewModel
class LuggageGameViewModel @Inject constructor(
    private val settings: SettingsStore,
) : ViewModel() {

    val best: StateFlow<Int> = settings.luggageBestScore
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    fun saveScore(score: Int) {
        // The write runs in viewModelScope and is cancelled if the view model is cleared before it
        // finishes.
        viewModelScope.launch { settings.saveLuggageScore(score) }
    }
}
