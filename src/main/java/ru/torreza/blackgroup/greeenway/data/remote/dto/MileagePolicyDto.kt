/*
 * Serializable mileage settings; every field has a default, so kotlinx decodes an empty JSON
 * object to no current mileage, no decrease and a 10,000,000 maximum.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class MileagePolicyDto(
    val currentMileage: Int? = null,
    val allowDecrease: Boolean = false,
    val maxMileage: Int = 10_000_000
)
