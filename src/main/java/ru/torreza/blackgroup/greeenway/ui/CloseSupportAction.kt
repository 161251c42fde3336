/*
 * Turns the view model's closeSupport call into a no-argument callback that can be handed to UI
 * code.
 */
package ru.torreza.blackgroup.greeenway.ui

import ru.torreza.blackgroup.greeenway.ui.auth.AuthViewModel

internal class CloseSupportAction(
    private val viewModel: AuthViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.closeSupport()
    }
}
