/*
 * Serializable system-event payload; a missing kind field deserializes to null.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SupportSystemEventDto(
    val kind: String? = null,
)
