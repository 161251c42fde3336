/*
 * Wraps the view model's reloadMedPoints call as a no-argument function object that UI handlers
 * can pass around.
 */
package ru.torreza.blackgroup.greeenway.ui

import ru.torreza.blackgroup.greeenway.ui.auth.AuthViewModel

internal class ReloadMedPointsAction(
    private val viewModel: AuthViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.reloadMedPoints()
    }
}
