/*
 * Wraps LuggageGameState.press as the callback that awaitGameButtonPress expects.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill

internal fun pressFor(state: LuggageGameState): (Slot) -> Unit = { state.press(it) }
