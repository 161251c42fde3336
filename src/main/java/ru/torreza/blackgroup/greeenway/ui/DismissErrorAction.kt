/*
 * Callable action that forwards to AuthViewModel.dismissError().
 */
package ru.torreza.blackgroup.greeenway.ui

import ru.torreza.blackgroup.greeenway.ui.auth.AuthViewModel

class DismissErrorAction(private val viewModel: AuthViewModel) : () -> Unit {
    override fun invoke() = viewModel.dismissError()
}
