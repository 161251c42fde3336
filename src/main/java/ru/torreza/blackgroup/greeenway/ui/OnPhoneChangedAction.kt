/*
 * Acts as a String callback that hands each phone value straight to the view model's
 * onPhoneChanged, with no change.
 */
package ru.torreza.blackgroup.greeenway.ui

import ru.torreza.blackgroup.greeenway.ui.auth.AuthViewModel

internal class OnPhoneChangedAction(
    private val viewModel: AuthViewModel
) : (String) -> Unit {
    override fun invoke(phone: String) {
        viewModel.onPhoneChanged(phone)
    }
}
