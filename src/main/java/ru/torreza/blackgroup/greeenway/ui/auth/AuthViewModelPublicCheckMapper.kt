/*
 * Maps each emitted UI state to the profile's active public-check link, or null.
 */
package ru.torreza.blackgroup.greeenway.ui.auth

import kotlinx.coroutines.flow.FlowCollector

internal class AuthViewModelPublicCheckMapper(
    private val collector: FlowCollector<String?>,
) : FlowCollector<AuthUiState> {
    override suspend fun emit(value: AuthUiState) {
        collector.emit(value.me?.publicCheck?.activeUrl)
    }
}
