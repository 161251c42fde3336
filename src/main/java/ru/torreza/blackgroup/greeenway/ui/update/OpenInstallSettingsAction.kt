/*
 * Wraps the view model's openInstallSettings() as a no-argument function object.
 */
package ru.torreza.blackgroup.greeenway.ui.update

internal class OpenInstallSettingsAction(
    private val viewModel: UpdateViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.openInstallSettings()
    }
}
