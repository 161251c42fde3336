/*
 * Holds three outside-points flags, each decoded as false when its field is absent.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class WaybillOutsidePointsDto(
    val allowed: Boolean = false,
    val globallyAllowed: Boolean = false,
    val whitelisted: Boolean = false,
)
