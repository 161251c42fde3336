package ru.torreza.blackgroup.greeenway.ui.support

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Attachment
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Each property holds one shared composable lambda, so screens reuse the same instance across
 * recompositions and avoid allocating a new one on every pass.
 */
object `ComposableSingletons$SupportChatScreenKt` {
    /**
     * The key must stay unique and stable; the runtime uses it to match this group between
     * compositions, and changing it discards remembered state inside.
     */
    @JvmStatic internal var `lambda$1347113761`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1347113761,
        tracked = false,
        block = @Composable {
            Icon(
                imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                contentDescription = "Назад",
                tint = MaterialTheme.colorScheme.onSurface,
            )
        },
    )
    @JvmStatic internal var `lambda$1996266486`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1996266486,
        tracked = false,
        block = @Composable {
            Icon(
                imageVector = Icons.Rounded.Description,
                contentDescription = "Системный журнал",
                modifier = Modifier.padding(14.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
        },
    )
    @JvmStatic internal var `lambda$1088859783`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1088859783,
        tracked = false,
        block = @Composable {
            Icon(
                imageVector = Icons.Rounded.Attachment,
                contentDescription = "Прикрепить",
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        },
    )
    @JvmStatic internal var `lambda$-1440087732`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -1440087732,
        tracked = false,
        block = @Composable {
            // Placeholder text only, with no state; it is fixed, so the lambda can stay untracked.
            Text(text = "Сообщение…")
        },
    )
    @JvmStatic internal var `lambda$-1934607356`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -1934607356,
        tracked = false,
        block = @Composable {
            Icon(
                imageVector = Icons.Rounded.Close,
                contentDescription = "Закрыть",
                tint = Color.White,
            )
        },
    )
}
