/*
 * Serializable response holding an updated count, which decodes as 0 when the field is absent.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class MarkNotificationsReadResponse(
    val updated: Int = 0,
)
