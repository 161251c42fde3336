package ru.torreza.blackgroup.greeenway.ui.components

import androidx.compose.foundation.layout.ColumnScope

interface AppDialogScope : ColumnScope {
    /**
     * The action defaults to a no-op, so callers may call close() without passing one.
     */
    fun close(action: () -> Unit = {})
}
