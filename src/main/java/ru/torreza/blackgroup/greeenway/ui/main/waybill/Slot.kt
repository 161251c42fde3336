package ru.torreza.blackgroup.greeenway.ui.main.waybill

/**
 * Shared by the game files; left and top pick the screen quadrant, label is the on-screen text.
 */
internal enum class Slot(val left: Boolean, val top: Boolean, val label: String) {
    LEFT_TOP(true, true, "Влево вверх"),
    LEFT_BOTTOM(true, false, "Влево вниз"),
    RIGHT_TOP(false, true, "Вправо вверх"),
    RIGHT_BOTTOM(false, false, "Вправо вниз")
}
