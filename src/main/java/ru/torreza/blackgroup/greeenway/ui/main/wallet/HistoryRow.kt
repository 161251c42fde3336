/*
 * Sealed, so a when over these rows must handle both header labels and balance operations.
 */
package ru.torreza.blackgroup.greeenway.ui.main.wallet

import ru.torreza.blackgroup.greeenway.data.remote.dto.BalanceOperationDto

internal sealed interface HistoryRow {
    data class Header(val label: String) : HistoryRow
    data class Op(val op: BalanceOperationDto) : HistoryRow
}
