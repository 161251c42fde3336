/*
 * Icon, texts and default-off flags for the retry, points and support extras of one block.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill

import androidx.compose.ui.graphics.vector.ImageVector

internal data class WaybillBlockUi(
    val icon: ImageVector,
    val title: String,
    val description: String,
    val showRetry: Boolean = false,
    val showPoints: Boolean = false,
    val showSupport: Boolean = false
)
