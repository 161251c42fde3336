package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Realtime event DTO. Only type is required; the other fields default to null when absent.
 */
@Serializable
data class RealtimeEvent(
    val type: String,
    val resource: String? = null,
    val id: String? = null,
    val driverId: String? = null,
    val waybillId: String? = null,
)
