/*
 * Turns one touch on the game field into a press on the slot under the pointer, then waits for
 * release or cancellation, so a held finger counts once.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

internal suspend fun AwaitPointerEventScope.awaitGameFieldPress(state: LuggageGameState) {
    val down = awaitFirstDown()
    state.press(slotAt(down.position, size.width.toFloat(), size.height.toFloat()))
    waitForUpOrCancellation()
}
