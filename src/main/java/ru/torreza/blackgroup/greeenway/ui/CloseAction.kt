/*
 * Callable action that forwards to EplViewModel.close().
 */
package ru.torreza.blackgroup.greeenway.ui

import ru.torreza.blackgroup.greeenway.ui.main.waybill.EplViewModel

class CloseAction(private val viewModel: EplViewModel) : () -> Unit {
    override fun invoke() = viewModel.close()
}
