/*
 * Immutable value pairing a Slot with an integer step, equal by both.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill

internal data class Bag(val slot: Slot, val step: Int)
