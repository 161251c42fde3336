/*
 * Renders one lazy-list history row by index, showing a day header or an operation row depending
 * on the row's type.
 */
package ru.torreza.blackgroup.greeenway.ui.main.wallet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Содержимое элемента истории: заголовок дня или строка операции.
 */
internal class HistoryItemContent(private val items: List<HistoryRow>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside the bounds of items throws IndexOutOfBoundsException.
        when (val row = items[index]) {
            is HistoryRow.Header -> DayHeader(row.label)
            is HistoryRow.Op -> OperationRow(row.op)
        }
    }
}
