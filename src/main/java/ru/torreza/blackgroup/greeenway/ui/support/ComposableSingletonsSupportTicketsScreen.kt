/*
 * Stores one back-arrow icon lambda in an object so every use shares one instance; its icon, label
 * and theme tint match the back icons in the other two holders.
 */
package ru.torreza.blackgroup.greeenway.ui.support

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

object ComposableSingletonsSupportTicketsScreen {
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
            contentDescription = "Назад",
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }
}
