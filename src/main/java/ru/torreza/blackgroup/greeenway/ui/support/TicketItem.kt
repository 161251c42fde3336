/*
 * Renders the ticket at index i as a TicketCard, with unread state taken from vm and a click that
 * passes the ticket id to onOpenTicket.
 */
package ru.torreza.blackgroup.greeenway.ui.support

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import ru.torreza.blackgroup.greeenway.data.remote.dto.SupportTicketDto

@Composable
fun TicketItem(
    items: List<SupportTicketDto>,
    vm: SupportViewModel,
    onOpenTicket: (String) -> Unit,
    scope: LazyItemScope,
    i: Int
) {
    val dto = items[i]
    val isUnread = vm.isUnread(dto)
    TicketCard(
        dto,
        isUnread,
        { onOpenTicket(dto.id) }
    )
}
