/*
 * Holds five composable lambdas as fields of one object, so callers pass the same instance as slot
 * content instead of building a new lambda on each recomposition. The back, logs and attach icons
 * read their tint from MaterialTheme when invoked, so they follow the theme around the caller.
 */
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object ComposableSingletonsSupportChatScreen {
    /** Each lambda is created once here and reused by its screen. */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
            contentDescription = "Назад",
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }
    /**
     * The 14.dp padding sits in the icon's own modifier, so it enlarges the icon's footprint
     * without changing the caller's layout.
     */
    internal val logsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Description,
            contentDescription = "Системный журнал",
            modifier = Modifier.padding(14.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
    }
    internal val attachIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Attachment,
            contentDescription = "Прикрепить",
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    /**
     * No style is set, so the text takes its style from the surrounding composition locals.
     */
    internal val messagePlaceholder: @Composable () -> Unit = {
        Text(text = "Сообщение…")
    }
    /**
     * The white tint is fixed and does not follow the color scheme.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = "Закрыть",
            tint = Color.White,
        )
    }
}
