/*
 * Three overlay kinds, TOPUP, HISTORY and ALL_TIERS, none carrying data.
 */
package ru.torreza.blackgroup.greeenway.ui.main.wallet

internal enum class WalletOverlay { TOPUP, HISTORY, ALL_TIERS }
