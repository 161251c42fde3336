package ru.torreza.blackgroup.greeenway.ui.support

import ru.torreza.blackgroup.greeenway.data.remote.dto.SupportTicketDto

/**
 * Adapts a per-ticket key function to the index-based form lazy lists expect; index must be within
 * items.
 */
private class TicketKeyAt(
    private val key: (SupportTicketDto) -> Any,
    private val items: List<SupportTicketDto>
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])
}
