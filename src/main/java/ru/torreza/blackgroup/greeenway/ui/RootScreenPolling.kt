/*
 * Runs the root screen's background refreshes for as long as the calling scope lives. After the
 * startup checks, it launches child coroutines that forward service-message requests, start
 * realtime and react to each connection-state emission, then polls every 20 seconds while realtime
 * is down. Branches read the shared AuthUiState when they run, so screen and modal changes apply
 * without a restart; the function returns only through cancellation.
 */
package ru.torreza.blackgroup.greeenway.ui

import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.torreza.blackgroup.greeenway.ui.auth.AppScreen
import ru.torreza.blackgroup.greeenway.ui.auth.AuthUiState
import ru.torreza.blackgroup.greeenway.ui.auth.AuthViewModel
import ru.torreza.blackgroup.greeenway.ui.main.waybill.WaybillHistoryViewModel
import ru.torreza.blackgroup.greeenway.ui.main.waybill.WaybillViewModel
import ru.torreza.blackgroup.greeenway.ui.notifications.NotificationsViewModel
import ru.torreza.blackgroup.greeenway.ui.realtime.RealtimeViewModel
import ru.torreza.blackgroup.greeenway.ui.service.ServiceMessagesViewModel
import ru.torreza.blackgroup.greeenway.ui.support.SupportViewModel

suspend fun CoroutineScope.runRootScreenPolling(
    viewModel: AuthViewModel,
    serviceMessagesVm: ServiceMessagesViewModel,
    realtimeVm: RealtimeViewModel,
    notificationsVm: NotificationsViewModel,
    waybillVm: WaybillViewModel,
    state: State<AuthUiState>,
    historyVm: WaybillHistoryViewModel,
    supportVm: SupportViewModel,
) {
    // The startup steps run in order before any collector is launched, and reloadMe runs only when
    // the screen is already MAIN.
    viewModel.ensurePermissionsGate()
    if (state.value.screen == AppScreen.MAIN) {
        viewModel.reloadMe()
    }
    viewModel.checkUpdateInBackground()
    serviceMessagesVm.refresh()
    launch {
        // Each requested category triggers a refresh before that category is selected.
        viewModel.serviceMessagesRequests.collect { targetCategory ->
            serviceMessagesVm.refresh()
            serviceMessagesVm.selectCategory(targetCategory)
        }
    }
    // This is launched separately so that, if ensureStarted suspends, the collectors below still
    // start.
    launch { realtimeVm.ensureStarted() }
    launch {
        var wasOnline = false
        realtimeVm.connected.collect { connected ->
            if (connected && !wasOnline) {
                viewModel.pollVerificationStatus()
                if (state.value.screen == AppScreen.MAIN) {
                    historyVm.search()
                }
                waybillVm.refreshReadiness()
                notificationsVm.poll()
            }
            if (!connected) {
                wasOnline = false
            }
        }
    }
    launch {
        // This is true while a sync carrying the reset callback is outstanding; connections during
        // that time sync without a callback.
        var notificationPostureSyncPending = false
        realtimeVm.connected.collect { connected ->
            if (connected) {
                if (!notificationPostureSyncPending) {
                    notificationPostureSyncPending = true
                    viewModel.syncNotificationPosture(force = true) {
                        notificationPostureSyncPending = false
                    }
                } else {
                    viewModel.syncNotificationPosture(force = true)
                }
                // These calls run on every connection, even while a modal is open.
                viewModel.ackDeliveredPushesNow("realtime_connected")
                notificationsVm.poll()
                waybillVm.refreshReadiness()
                // An open modal stops here and skips the support and MAIN refreshes below.
                if (modalSurfacePausesPolling(state.value)) {
                    return@collect
                }
                // An open support panel gets its own reconnect refresh and also skips the MAIN
                // block.
                if (supportVm.state.value.isOpen) {
                    supportVm.refreshAfterReconnect()
                    return@collect
                }
                if (state.value.screen == AppScreen.MAIN && state.value.hasCompletedDocumentFlow) {
                    notificationsVm.poll()
                    waybillVm.refreshReadiness()
                }
            }
        }
    }
    // Fallback polling while the realtime connection is down
    while (true) {
        // The delay also ends this endless loop when the scope is cancelled.
        delay(20_000)
        // The current connection value is checked, so polling is skipped while realtime is up.
        if (!realtimeVm.connected.value) {
            viewModel.pollVerificationStatus()
            if (state.value.screen == AppScreen.MAIN) {
                notificationsVm.poll()
                waybillVm.refreshReadiness()
            }
        }
    }
}

/** Открыто модальное окно (ошибка, обновление, выход): обновлять главный экран под ним незачем. */
fun modalSurfacePausesPolling(state: AuthUiState): Boolean =
    state.loggingOut || state.error != null || state.updatePrompt != null
