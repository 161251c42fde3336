package ru.torreza.blackgroup.greeenway.ui.support

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$SupportTicketsScreenKt` {
    /**
     * Stable key for this screen's back icon; reusing another screen's key here would mix up their
     * groups.
     */
    @JvmStatic internal var `lambda$1965619556`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1965619556,
        tracked = false,
        block = @Composable {
            Icon(
                imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                contentDescription = "Назад",
                tint = MaterialTheme.colorScheme.onSurface,
            )
        },
    )
}
