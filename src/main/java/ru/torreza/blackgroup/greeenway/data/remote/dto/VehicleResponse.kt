/*
 * Wraps one optional vehicle for kotlinx.serialization.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * A missing vehicle key decodes to null.
 */
@Serializable
data class VehicleResponse(
    val vehicle: VehicleDto? = null,
)
