/*
 * Keeps fixed composable lambdas as single object-level values so callers reuse the same
 * instances. Two are RowScope lambdas that emit a text label for button content slots, and one is
 * a back-arrow icon.
 */
@file:Suppress("ktlint:standard:function-naming")

package ru.torreza.blackgroup.greeenway.ui.main.subscription

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsSubscriptionUi {
    internal val allTiersButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("Посмотреть все тарифы")
    }

    /**
     * The tint reads MaterialTheme when the lambda is composed, so the icon follows whichever
     * theme surrounds its caller.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
            contentDescription = "Назад",
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }

    internal val retryButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("Повторить")
    }
}
