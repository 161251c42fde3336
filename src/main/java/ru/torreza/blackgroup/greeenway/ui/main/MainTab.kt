/*
 * Defines the fixed set of main-screen tabs, each pairing a display title with a rounded Material
 * icon.
 */
package ru.torreza.blackgroup.greeenway.ui.main

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountBalanceWallet
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.LocationOn
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Entries are listed in declaration order, so moving one changes its ordinal and its position in
 * entries for any code that depends on them.
 */
enum class MainTab(val title: String, val icon: ImageVector) {
    WAYBILL("Путевой лист", Icons.Rounded.Description),
    MED_POINTS("Точки медосмотра", Icons.Rounded.LocationOn),
    WALLET("Кошелёк", Icons.Rounded.AccountBalanceWallet),
    SETTINGS("Настройки", Icons.Rounded.Settings),
    PROFILE("Профиль", Icons.Rounded.Person),
}
