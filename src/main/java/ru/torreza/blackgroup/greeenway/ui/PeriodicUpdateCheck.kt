/*
 * Until its coroutine is cancelled, runs a background update check and then a service-message
 * refresh on a fixed interval.
 */
package ru.torreza.blackgroup.greeenway.ui

import kotlinx.coroutines.delay

import ru.torreza.blackgroup.greeenway.ui.auth.AuthViewModel
import ru.torreza.blackgroup.greeenway.ui.service.ServiceMessagesViewModel

suspend fun periodicUpdateCheck(
    viewModel: AuthViewModel,
    serviceMessagesVm: ServiceMessagesViewModel
) {
    while (true) {
        // 30 × 60,000 ms = 1,800,000 ms, which is 30 minutes. The first check runs only after the
        // first wait.
        delay(30 * 60_000L)
        viewModel.checkUpdateInBackground()
        serviceMessagesVm.refresh()
    }
}
