/*
 * Groups a banner's background color, content color and icon into one value.
 */
package ru.torreza.blackgroup.greeenway.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class BannerStyle(
    val bg: Color,
    val content: Color,
    val icon: ImageVector
)
