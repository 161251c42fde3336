/*
 * Skipping the update goes straight on to the remaining startup steps.
 */
package ru.torreza.blackgroup.greeenway.ui.auth

internal suspend fun AuthViewModel.skipUpdateAndContinue() {
    continueStartup()
}
