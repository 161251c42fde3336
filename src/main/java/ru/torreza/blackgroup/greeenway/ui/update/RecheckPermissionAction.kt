/*
 * Wraps the view model's recheckPermission() as a no-argument function object.
 */
package ru.torreza.blackgroup.greeenway.ui.update

internal class RecheckPermissionAction(
    private val viewModel: UpdateViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.recheckPermission()
    }
}
