/*
 * Serializable request body with an optional list of notification ids, null by default.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class MarkNotificationsReadRequest(
    val ids: List<String>? = null,
)
