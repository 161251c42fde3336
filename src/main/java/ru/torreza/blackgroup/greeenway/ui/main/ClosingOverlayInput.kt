package ru.torreza.blackgroup.greeenway.ui.main

import androidx.compose.ui.input.pointer.PointerInputEventHandler

/** Завеса закрытия: перехватывает и поглощает все касания, чтобы они не дошли до контента под ней. */
internal val ClosingOverlayInput = PointerInputEventHandler {
    awaitPointerEventScope {
        while (true) {
            // Consuming every change keeps touches from reaching content underneath; the loop runs
            // until the gesture scope is cancelled.
            awaitPointerEvent().changes.forEach { it.consume() }
        }
    }
}
