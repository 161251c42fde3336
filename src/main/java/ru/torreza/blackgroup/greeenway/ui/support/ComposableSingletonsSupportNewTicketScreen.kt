package ru.torreza.blackgroup.greeenway.ui.support

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$SupportNewTicketScreenKt` {
    /**
     * Stable key for the back-arrow group; it must not collide with other keys in this object.
     */
    @JvmStatic internal var `lambda$-2129538480`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -2129538480,
        tracked = false,
        block = @Composable {
            Icon(
                imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                contentDescription = "Назад",
                tint = MaterialTheme.colorScheme.onSurface,
            )
        },
    )
    @JvmStatic internal var `lambda$1514842243`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1514842243,
        tracked = false,
        block = @Composable {
            // Prompt text for the new-ticket field; it captures nothing, matching tracked = false.
            Text(text = "Что случилось?")
        },
    )
}
