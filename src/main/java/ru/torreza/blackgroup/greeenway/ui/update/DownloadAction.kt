/*
 * Wraps the view model's download() as a no-argument function object.
 */
package ru.torreza.blackgroup.greeenway.ui.update

internal class DownloadAction(
    private val viewModel: UpdateViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.download()
    }
}
