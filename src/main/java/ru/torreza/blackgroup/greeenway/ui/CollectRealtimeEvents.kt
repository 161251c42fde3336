/*
 * Routes realtime events to the view models that own the resource each event names.
 * collectRealtimeEvents reads the current screen as each event arrives, so events that come while
 * another screen is shown are dropped, not queued. dispatchRealtimeEvent turns the event's
 * resource string into one or more refresh calls.
 */
package ru.torreza.blackgroup.greeenway.ui

import androidx.compose.runtime.State

import ru.torreza.blackgroup.greeenway.data.remote.dto.RealtimeEvent
import ru.torreza.blackgroup.greeenway.ui.auth.AppScreen
import ru.torreza.blackgroup.greeenway.ui.auth.AuthUiState
import ru.torreza.blackgroup.greeenway.ui.auth.AuthViewModel
import ru.torreza.blackgroup.greeenway.ui.main.waybill.WaybillHistoryViewModel
import ru.torreza.blackgroup.greeenway.ui.main.waybill.WaybillViewModel
import ru.torreza.blackgroup.greeenway.ui.notifications.NotificationsViewModel
import ru.torreza.blackgroup.greeenway.ui.realtime.RealtimeViewModel
import ru.torreza.blackgroup.greeenway.ui.support.SupportViewModel

/** Фан-аут realtime-событий по VM (только на главном экране). */
suspend fun collectRealtimeEvents(
    realtimeVm: RealtimeViewModel,
    viewModel: AuthViewModel,
    notificationsVm: NotificationsViewModel,
    waybillVm: WaybillViewModel,
    historyVm: WaybillHistoryViewModel,
    supportVm: SupportViewModel,
    state: State<AuthUiState>
) {
    // Suspends for as long as the events flow keeps emitting, so callers give it its own
    // coroutine.
    realtimeVm.events.collect { event ->
        if (state.value.screen == AppScreen.MAIN) {
            dispatchRealtimeEvent(event, viewModel, notificationsVm, waybillVm, historyVm, supportVm)
        }
    }
}

/** Одно событие — обновление того, что оно называет (по `resource`). */
fun dispatchRealtimeEvent(
    event: RealtimeEvent,
    viewModel: AuthViewModel,
    notificationsVm: NotificationsViewModel,
    waybillVm: WaybillViewModel,
    historyVm: WaybillHistoryViewModel,
    supportVm: SupportViewModel,
) {
    // The match is on the exact string; any unknown resource falls to else and only calls
    // reloadMe.
    when (event.resource) {
        "notification" -> notificationsVm.poll()
        "waybill" -> {
            // A waybill change refreshes three things in this order: reloadMe, readiness, then a
            // history search.
            viewModel.reloadMe()
            waybillVm.refreshReadiness()
            historyVm.search()
        }
        "support_ticket" -> supportVm.onRealtimeEvent(event.id)
        "service_message" -> viewModel.requestServiceMessages(null)
        else -> viewModel.reloadMe()
    }
}
