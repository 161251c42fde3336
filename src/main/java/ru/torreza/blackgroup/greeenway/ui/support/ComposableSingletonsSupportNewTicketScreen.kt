/*
 * Stores two composable lambdas in one object, a back icon and an input placeholder, so each use
 * shares a single instance across recompositions.
 */
package ru.torreza.blackgroup.greeenway.ui.support

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsSupportNewTicketScreen {
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
            contentDescription = "Назад",
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }
    /**
     * No style is given, so the text inherits style from where it is placed.
     */
    internal val problemPlaceholder: @Composable () -> Unit = {
        Text(text = "Что случилось?")
    }
}
