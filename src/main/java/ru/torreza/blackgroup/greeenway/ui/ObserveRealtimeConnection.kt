package ru.torreza.blackgroup.greeenway.ui

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow

import kotlinx.coroutines.flow.collectLatest

import ru.torreza.blackgroup.greeenway.ui.auth.AppScreen
import ru.torreza.blackgroup.greeenway.ui.auth.AuthUiState
import ru.torreza.blackgroup.greeenway.ui.realtime.RealtimeViewModel

suspend fun observeRealtimeConnection(
    state: State<AuthUiState>,
    realtimeVm: RealtimeViewModel
) {
    // Emits only when the main-screen flag changes; ensureStarted starts the one realtime loop on
    // the first entry to the main screen. Leaving the main screen triggers no disconnect here.
    snapshotFlow { state.value.screen == AppScreen.MAIN }
        .collectLatest { onMain -> if (onMain) realtimeVm.ensureStarted() }
}
