/*
 * Callable action that forwards to EplViewModel.revealViewer().
 */
package ru.torreza.blackgroup.greeenway.ui

import ru.torreza.blackgroup.greeenway.ui.main.waybill.EplViewModel

class RevealViewerAction(private val viewModel: EplViewModel) : () -> Unit {
    override fun invoke() = viewModel.revealViewer()
}
