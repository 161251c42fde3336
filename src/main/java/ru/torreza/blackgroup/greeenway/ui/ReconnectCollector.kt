/*
 * Runs a catch-up refresh when a connection flag flips from false to true while the main screen is
 * shown. wasConnected is a shared box that holds the previous value, so the collector reacts only
 * to that edge: for emissions false, true, true it refreshes once.
 */
package ru.torreza.blackgroup.greeenway.ui

import androidx.compose.runtime.State

import kotlinx.coroutines.flow.FlowCollector

import kotlin.jvm.internal.Ref

import ru.torreza.blackgroup.greeenway.ui.auth.AppScreen
import ru.torreza.blackgroup.greeenway.ui.auth.AuthUiState
import ru.torreza.blackgroup.greeenway.ui.auth.AuthViewModel
import ru.torreza.blackgroup.greeenway.ui.main.waybill.WaybillViewModel
import ru.torreza.blackgroup.greeenway.ui.notifications.NotificationsViewModel
import ru.torreza.blackgroup.greeenway.ui.support.SupportViewModel

class ReconnectCollector(
    private val wasConnected: Ref.BooleanRef,
    private val viewModel: AuthViewModel,
    private val notificationsVm: NotificationsViewModel,
    private val waybillVm: WaybillViewModel,
    private val supportVm: SupportViewModel,
    private val state: State<AuthUiState>
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (
            value &&
            !wasConnected.element &&
            state.value.screen == AppScreen.MAIN
        ) {
            viewModel.reloadMe()
            notificationsVm.poll()
            waybillVm.refreshReadiness()
            supportVm.refreshActiveQuiet()
        }
        // This update happens on every emission, even off the main screen. A reconnect that
        // happens elsewhere therefore does not trigger a refresh on the later return to the main
        // screen.
        wasConnected.element = value
    }
}
