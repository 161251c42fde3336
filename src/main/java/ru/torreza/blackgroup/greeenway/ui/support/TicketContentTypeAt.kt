/*
 * Turns a list index into that ticket's content type by applying contentType to items[index];
 * out-of-range indexes throw.
 */
package ru.torreza.blackgroup.greeenway.ui.support

import ru.torreza.blackgroup.greeenway.data.remote.dto.SupportTicketDto

private class TicketContentTypeAt(
    private val contentType: (SupportTicketDto) -> Any?,
    private val items: List<SupportTicketDto>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
