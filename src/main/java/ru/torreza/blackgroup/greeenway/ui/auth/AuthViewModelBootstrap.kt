/*
 * Startup bootstrap that simply delegates to the view model's startup network step.
 */
package ru.torreza.blackgroup.greeenway.ui.auth

internal suspend fun AuthViewModel.runBootstrapStartup() {
    runStartupNetwork()
}
