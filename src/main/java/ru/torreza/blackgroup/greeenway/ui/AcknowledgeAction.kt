/*
 * Callable action that forwards to the service messages view model's acknowledge().
 */
package ru.torreza.blackgroup.greeenway.ui

import ru.torreza.blackgroup.greeenway.ui.service.ServiceMessagesViewModel

class AcknowledgeAction(private val viewModel: ServiceMessagesViewModel) : () -> Unit {
    override fun invoke() = viewModel.acknowledge()
}
