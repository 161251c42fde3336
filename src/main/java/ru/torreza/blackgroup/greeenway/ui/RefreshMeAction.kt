/*
 * Turns the view model's refreshMe call into a no-argument callback that UI code can hold and
 * invoke.
 */
package ru.torreza.blackgroup.greeenway.ui

import ru.torreza.blackgroup.greeenway.ui.auth.AuthViewModel

internal class RefreshMeAction(
    private val viewModel: AuthViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.refreshMe()
    }
}
