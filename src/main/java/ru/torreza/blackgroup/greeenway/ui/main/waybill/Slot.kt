package ru.torreza.blackgroup.greeenway.ui.main.waybill

/**
 * Private to this file; left and top pick the screen quadrant, label is the on-screen text.
 */
private enum class Slot(val left: Boolean, val top: Boolean, val label: String) {
    LEFT_TOP(true, true, "Влево вверх"),
    LEFT_BOTTOM(true, false, "Влево вниз"),
    RIGHT_TOP(false, true, "Вправо вверх"),
    RIGHT_BOTTOM(false, false, "Вправо вниз")
}
