/*
 * Serializable support ticket message; when JSON omits them, body becomes empty, systemEvent null
 * and attachments an empty list.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SupportMessageDto(
    val id: String,
    val senderKind: String,
    val body: String = "",
    val systemEvent: SupportSystemEventDto? = null,
    val createdAt: String,
    val attachments: List<SupportAttachmentDto> = emptyList(),
)
