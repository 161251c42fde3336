/*
 * Ticket status strings used by isOpen and isFinal; a CLOSED ticket counts as neither.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

/** Значения `status` тикета поддержки. */
object SupportStatus {
    const val SENT = "sent"
    const val IN_PROGRESS = "in_progress"
    const val CLOSED = "closed"
    const val CLOSED_FINAL = "closed_final"
}
