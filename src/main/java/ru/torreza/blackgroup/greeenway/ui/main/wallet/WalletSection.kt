/*
 * Two wallet sections, BALANCE and SUBSCRIPTION; public, unlike the internal overlay enum.
 */
package ru.torreza.blackgroup.greeenway.ui.main.wallet

enum class WalletSection { BALANCE, SUBSCRIPTION }
