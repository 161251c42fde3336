/*
 * Turns the view model's submitPhone call into a no-argument callback that UI code can hold and
 * invoke.
 */
package ru.torreza.blackgroup.greeenway.ui

import ru.torreza.blackgroup.greeenway.ui.auth.AuthViewModel

internal class SubmitPhoneAction(
    private val viewModel: AuthViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.submitPhone()
    }
}
