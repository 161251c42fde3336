/*
 * Reacts to server-side session revocation by clearing the stored session and returning the UI to
 * phone-number login with an explanatory error dialog.
 */
package ru.torreza.blackgroup.greeenway.ui.auth

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import ru.torreza.blackgroup.greeenway.core.logging.AppLog

internal class AuthViewModelSessionCollector(
    private val viewModel: AuthViewModel,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // Already on the login screen: ignore further signals so the session is not cleared again
        // and the current dialog is not replaced.
        if (viewModel._state.value.screen == AppScreen.AUTH) return
        AppLog.warn("APP", "сессия отозвана сервером — уходим на вход")
        viewModel.repository.clearSession()
        viewModel._state.update { cur ->
            cur.copy(
                screen = AppScreen.AUTH,
                stage = AuthStage.PHONE,
                error = ErrorDialogState(
                    title = "Сессия завершена",
                    message = "Войдите заново — номер телефона и ваш обычный PIN-код.",
                ),
                me = null,
            )
        }
    }
}
