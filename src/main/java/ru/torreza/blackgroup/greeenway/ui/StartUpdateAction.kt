/*
 * Acts as a two-argument callback that passes the AppVersionDto and the force flag, in the same
 * order and unchanged, to the view model's startUpdate.
 */
package ru.torreza.blackgroup.greeenway.ui

import ru.torreza.blackgroup.greeenway.data.remote.dto.AppVersionDto
import ru.torreza.blackgroup.greeenway.ui.auth.AuthViewModel

internal class StartUpdateAction(
    private val viewModel: AuthViewModel
) : (AppVersionDto, Boolean) -> Unit {
    override fun invoke(version: AppVersionDto, force: Boolean) {
        viewModel.startUpdate(version, force)
    }
}
