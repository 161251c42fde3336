/*
 * Holds the dev screen's composable lambdas in one object, so each lambda is built once and the
 * same instance is reused on every recomposition. The file-wide suppression silences unused-symbol
 * warnings for these members.
 */
@file:Suppress("unused")

package ru.torreza.blackgroup.greeenway.ui.dev

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Закэшированные composable-лямбды служебного экрана: иконка «Назад» и подпись кнопки «Пинг».
 */
internal object ComposableSingletons {

    /**
     * The tint reads onSurface from the current theme at composition time, so the icon follows the
     * active color scheme.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
            contentDescription = "Назад",
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }

    /**
     * RowScope receiver lets this lambda fill the row-based content slot of a Material3 button.
     */
    val pingButtonContent: @Composable RowScope.() -> Unit = {
        Text("Пинг")
    }
}
