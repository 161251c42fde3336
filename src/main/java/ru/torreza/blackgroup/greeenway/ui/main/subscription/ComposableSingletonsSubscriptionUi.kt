@file:Suppress("ktlint:standard:function-naming")

package ru.torreza.blackgroup.greeenway.ui.main.subscription

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Holds composable lambdas as single shared instances, so each recomposition reuses the same
 * lambda object instead of allocating a new one.
 */
internal object ComposableSingletonsSubscriptionUi {
    /**
     * Row-scoped button content; the label is fixed Russian text.
     */
    internal val lambda660389943: @Composable (RowScope.() -> Unit) = {
        Text("Посмотреть все тарифы")
    }

    /**
     * The tint follows the theme's onSurface color, so the arrow tracks light and dark schemes.
     */
    internal val lambda1348268027: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
            contentDescription = "Назад",
            tint = androidx.compose.material3.MaterialTheme.colorScheme.onSurface,
        )
    }

    /**
     * Row-scoped label for a retry button.
     */
    internal val lambda393300341: @Composable (RowScope.() -> Unit) = {
        Text("Повторить")
    }
}
