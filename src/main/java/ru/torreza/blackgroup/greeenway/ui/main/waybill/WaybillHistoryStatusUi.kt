package ru.torreza.blackgroup.greeenway.ui.main.waybill

import androidx.compose.ui.graphics.Color

/**
 * canOpen decides whether the history entry may be opened, apart from its status text and color.
 */
private data class WaybillHistoryStatusUi(
    val text: String,
    val color: Color,
    val canOpen: Boolean
)
