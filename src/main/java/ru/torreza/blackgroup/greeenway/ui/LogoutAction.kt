/*
 * Wraps the view model's logout call in a no-argument function object that can be passed wherever
 * a callback is expected.
 */
package ru.torreza.blackgroup.greeenway.ui

import ru.torreza.blackgroup.greeenway.ui.auth.AuthViewModel

internal class LogoutAction(
    private val viewModel: AuthViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.logout()
    }
}
