/*
 * Turns the view model's onPinBackspace call into a no-argument callback that a PIN keypad can
 * invoke.
 */
package ru.torreza.blackgroup.greeenway.ui

import ru.torreza.blackgroup.greeenway.ui.auth.AuthViewModel

internal class OnPinBackspaceAction(
    private val viewModel: AuthViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onPinBackspace()
    }
}
