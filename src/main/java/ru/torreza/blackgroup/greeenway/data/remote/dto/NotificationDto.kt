/*
 * Serializable notification record; kotlinx lets JSON omit body, requestId and read, which fall
 * back to their defaults, while the other fields are required.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class NotificationDto(
    val id: String,
    val type: String,
    val title: String,
    val body: String = "",
    val requestId: String? = null,
    val read: Boolean = false,
    val createdAt: String
)
