package ru.torreza.blackgroup.greeenway.ui.main.waybill

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Обработчик, который бесконечно ждёт pointer-события и ничего с ними не делает.
 */
internal object AwaitPointerEvents : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Every event is awaited and dropped, so nothing passes through to content beneath; the
        // loop ends only when the pointer-input coroutine is cancelled.
        awaitPointerEventScope { while (true) awaitPointerEvent() }
    }
}
