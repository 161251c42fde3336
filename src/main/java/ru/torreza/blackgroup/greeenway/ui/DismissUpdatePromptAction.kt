/*
 * Turns the view model's dismissUpdatePrompt call into a no-argument callback that any update
 * prompt can invoke.
 */
package ru.torreza.blackgroup.greeenway.ui

import ru.torreza.blackgroup.greeenway.ui.auth.AuthViewModel

internal class DismissUpdatePromptAction(
    private val viewModel: AuthViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissUpdatePrompt()
    }
}
