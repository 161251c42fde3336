/*
 * Describes one support ticket and its messages as a data class that kotlinx.serialization can
 * encode and decode.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Decoding fails when id, status or createdAt is missing, while any other absent field takes its
 * default of null or an empty list.
 */
@Serializable
data class SupportTicketDetailDto(
    val id: String,
    val source: String? = null,
    val status: String,
    val themeIds: List<String> = emptyList(),
    val themeLabels: List<String> = emptyList(),
    val createdAt: String,
    val lastMessageAt: String? = null,
    val lastSnippet: String? = null,
    val lastMessageSenderKind: String? = null,
    val assignedToName: String? = null,
    val authorName: String? = null,
    val reopenableUntil: String? = null,
    val closedAt: String? = null,
    val messages: List<SupportMessageDto> = emptyList(),
)
