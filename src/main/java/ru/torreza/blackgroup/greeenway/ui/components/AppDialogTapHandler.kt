/*
 * Handles taps by detecting them and doing nothing, so a tap on the element it is attached to
 * triggers no action.
 */
package ru.torreza.blackgroup.greeenway.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

object AppDialogTapHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = {})
    }
}
