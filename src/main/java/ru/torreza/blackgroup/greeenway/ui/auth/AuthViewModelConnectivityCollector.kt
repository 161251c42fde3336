/*
 * Feeds connectivity changes into the view model's state and triggers data reloads when the
 * network returns while the main screen is showing.
 */
package ru.torreza.blackgroup.greeenway.ui.auth

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class AuthViewModelConnectivityCollector(
    private val viewModel: AuthViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Read before the update below overwrites isOnline: only a false→true change counts; true
        // arriving while already online does nothing.
        val cameOnline = value && !viewModel._state.value.isOnline
        viewModel._state.update { it.copy(isOnline = value) }
        if (cameOnline && viewModel._state.value.screen == AppScreen.MAIN) {
            // Сеть вернулась на главном экране — обновляем профиль и,
            // если список медпунктов пуст, подгружаем его.
            viewModel.reloadMe()
            if (viewModel._state.value.medPoints.isNullOrEmpty()) viewModel.reloadMedPoints()
        }
    }
}
