/*
 * Shows the build version in small 11 sp centered text using the theme's onSurfaceVariant color.
 */
package ru.torreza.blackgroup.greeenway.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

/** Служебная подпись с версией сборки */
@Composable
fun BuildFooter(modifier: Modifier = Modifier) {
    // The version is a literal string here, so changing the displayed version means editing this
    // text.
    Text(
        text = "Версия v1.4.0",
        modifier = modifier,
        fontSize = 11.sp,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
    )
}
