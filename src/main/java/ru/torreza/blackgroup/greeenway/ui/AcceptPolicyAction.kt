/*
 * Turns the view model's acceptPolicy call into a no-argument callback object that UI code can
 * hold and invoke.
 */
package ru.torreza.blackgroup.greeenway.ui

import ru.torreza.blackgroup.greeenway.ui.auth.AuthViewModel

internal class AcceptPolicyAction(
    private val viewModel: AuthViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.acceptPolicy()
    }
}
