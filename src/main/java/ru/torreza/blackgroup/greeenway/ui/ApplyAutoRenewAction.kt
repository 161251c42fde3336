/*
 * Acts as a one-argument callback that passes each AutoRenewDto it receives, unchanged, to the
 * view model's applyAutoRenew.
 */
package ru.torreza.blackgroup.greeenway.ui

import ru.torreza.blackgroup.greeenway.data.remote.dto.AutoRenewDto
import ru.torreza.blackgroup.greeenway.ui.auth.AuthViewModel

internal class ApplyAutoRenewAction(
    private val viewModel: AuthViewModel
) : (AutoRenewDto) -> Unit {
    override fun invoke(autoRenew: AutoRenewDto) {
        viewModel.applyAutoRenew(autoRenew)
    }
}
