/*
 * Holds ready-made composable content for the update screen: a back-arrow icon tinted with the
 * theme's onBackground color, and the labels of two buttons, both 15sp, the second tinted
 * onSurfaceVariant. The label lambdas take a RowScope receiver, which is the shape Material 3
 * button content expects.
 */
package ru.torreza.blackgroup.greeenway.ui.update

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * As object properties, each lambda is built once, and every read returns that same instance.
 */
internal object ComposableSingletonsUpdateScreenKt {
    /**
     * Иконка кнопки «Назад» (возврат на путевой лист),
     * цвет — colorScheme.onBackground.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Rounded.ArrowBack,
            "Назад к путевому листу",
            tint = MaterialTheme.colorScheme.onBackground
        )
    }

    /**
     * Текст кнопки «Я разрешил установку» (15sp).
     */
    internal val permissionGrantedButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            "Я разрешил установку",
            fontSize = 15.sp
        )
    }

    /**
     * Текст кнопки «Позже» (15sp, colorScheme.onSurfaceVariant).
     */
    internal val laterButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            "Позже",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 15.sp
        )
    }
}
