/*
 * Serializable request body carrying one required flag, acceptMedOverage, which has no default.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class InitiateWaybillRequest(
    val acceptMedOverage: Boolean
)
