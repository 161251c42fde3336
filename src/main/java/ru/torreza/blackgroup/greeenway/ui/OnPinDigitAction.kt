/*
 * Acts as a Char callback that passes each digit it receives, unchanged, to the view model's
 * onPinDigit.
 */
package ru.torreza.blackgroup.greeenway.ui

import ru.torreza.blackgroup.greeenway.ui.auth.AuthViewModel

internal class OnPinDigitAction(
    private val viewModel: AuthViewModel
) : (Char) -> Unit {
    override fun invoke(digit: Char) {
        viewModel.onPinDigit(digit)
    }
}
