/*
 * Turns the view model's openSupport call into a no-argument callback that can be handed to UI
 * code.
 */
package ru.torreza.blackgroup.greeenway.ui

import ru.torreza.blackgroup.greeenway.ui.auth.AuthViewModel

internal class OpenSupportAction(
    private val viewModel: AuthViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.openSupport()
    }
}
