package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

/** Realtime ticket DTO with an optional time-to-live in milliseconds. */
@Serializable
data class RealtimeTicketDto(
    val ticket: String,
    val ttlMs: Long? = null,
)
