/*
 * Turns the view model's skipUpdate call into a no-argument callback that an update prompt can
 * invoke.
 */
package ru.torreza.blackgroup.greeenway.ui

import ru.torreza.blackgroup.greeenway.ui.auth.AuthViewModel

internal class SkipUpdateAction(
    private val viewModel: AuthViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.skipUpdate()
    }
}
