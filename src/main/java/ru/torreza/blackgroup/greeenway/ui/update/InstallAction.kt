/*
 * Wraps the view model's install() as a no-argument function object.
 */
package ru.torreza.blackgroup.greeenway.ui.update

internal class InstallAction(
    private val viewModel: UpdateViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.install()
    }
}
