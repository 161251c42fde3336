/*
 * Holds one vehicle record for kotlinx.serialization, with the carrier nested as a CarrierDto.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Only id is required; every other field defaults to null when it is absent.
 */
@Serializable
data class VehicleDto(
    val id: String,
    val brand: String? = null,
    val model: String? = null,
    val manufactureYear: Int? = null,
    val licensePlate: String? = null,
    val vin: String? = null,
    val currentMileage: Int? = null,
    val carrier: CarrierDto? = null,
)
