/*
 * Handles one button press gesture: on first down it sets the pressed flag, then reports the slot
 * through onPress, and clears the flag only once the pointer lifts or the gesture is cancelled.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

internal suspend fun AwaitPointerEventScope.awaitGameButtonPress(
    onPress: (Slot) -> Unit,
    slot: Slot,
    pressed: MutableState<Boolean>,
) {
    awaitFirstDown()
    setPressed(pressed = pressed, value = true)
    onPress(slot)
    waitForUpOrCancellation()
    setPressed(pressed = pressed, value = false)
}

internal fun setPressed(pressed: MutableState<Boolean>, value: Boolean) {
    pressed.value = value
}
