package ru.torreza.blackgroup.greeenway.ui

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// Swallows every pointer event so nothing under the overlay receives input.
internal object LogoutOverlayPointerHandler : PointerInputEventHandler {
    /**
     * Never returns on its own; the loop ends only when the pointer input coroutine is cancelled,
     * such as when the modifier leaves composition.
     */
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            while (true) {
                val event = awaitPointerEvent()
                // Consuming every change stops underlying elements from acting on the same press
                // or drag.
                event.changes.forEach { it.consume() }
            }
        }
    }
}
