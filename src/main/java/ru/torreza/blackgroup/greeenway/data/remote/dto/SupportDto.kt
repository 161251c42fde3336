package ru.torreza.blackgroup.greeenway.data.remote.dto

/** MIME ZIP-архива. */
const val SUPPORT_ZIP_MIME = "application/zip"

/**
 * Именованные предикаты статуса тикета поддержки, чтобы код не сравнивал
 * сырой `status` напрямую. Открыт — статус `sent` или `in_progress`.
 */
val SupportTicketDetailDto.isOpen: Boolean
    get() = this.status == SupportStatus.SENT || this.status == SupportStatus.IN_PROGRESS

/** Окончательно закрыт — статус `closed_final`. */
val SupportTicketDetailDto.isFinal: Boolean
    get() = this.status == SupportStatus.CLOSED_FINAL
