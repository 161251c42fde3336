/*
 * Game phases; DROPPED is the pause after a miss and still counts as running.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill

internal enum class Phase { READY, PLAYING, DROPPED, OVER }
