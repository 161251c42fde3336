/*
 * Pairs a displayed label with the callback to invoke on click.
 */
package ru.torreza.blackgroup.greeenway.ui.procedure.med

internal data class StageAction(val label: String, val onClick: () -> Unit)
