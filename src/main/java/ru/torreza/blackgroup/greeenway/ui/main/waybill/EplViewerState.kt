/*
 * Sealed states for downloading and showing an EPL file, so a `when` over them must cover all
 * five.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill

import java.io.File

/**
 * Состояние скачиваемого/открываемого EPL-файла.
 */
sealed interface EplViewerState {
    data object Hidden : EplViewerState

    /** [progress] — null, если прогресс неизвестен. */
    data class Downloading(val progress: Float?) : EplViewerState

    /**
     * A different token makes an otherwise equal Viewing state compare unequal.
     */
    data class Viewing(val file: File, val token: Int = 0) : EplViewerState

    data class Done(val file: File) : EplViewerState

    data class Failed(val message: String) : EplViewerState
}
