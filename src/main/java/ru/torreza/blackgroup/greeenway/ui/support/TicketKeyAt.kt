package ru.torreza.blackgroup.greeenway.ui.support

import ru.torreza.blackgroup.greeenway.data.remote.dto.SupportTicketDto

/**
 * Adapts a per-ticket key function to the index-based form lazy lists expect; idx must be within
 * items.
 */
private class TicketKeyAt(
    private val key: (SupportTicketDto) -> Any,
    private val items: List<SupportTicketDto>
) : (Int) -> Any {

    override fun invoke(p1: Int): Any = key(items[p1])
}
