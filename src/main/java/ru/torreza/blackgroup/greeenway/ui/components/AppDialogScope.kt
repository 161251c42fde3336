package ru.torreza.blackgroup.greeenway.ui.components

import androidx.compose.foundation.layout.ColumnScope

interface AppDialogScope : ColumnScope {
    /**
     * The action defaults to a no-op, so callers may call close() without passing one.
     */
    fun close(action: () -> Unit = {})
}

/** The buttons' scope: the dialog's column, with close() going through the dialog's dismissal. */
class AppDialogScopeImpl(
    column: ColumnScope,
    private val dismiss: (() -> Unit) -> Unit,
) : AppDialogScope, ColumnScope by column {
    override fun close(action: () -> Unit) = dismiss(action)
}
