/*
 * Serializable overage info; missing fields decode as unavailable with no price.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class MedOverageDto(
    val available: Boolean = false,
    val price: String? = null,
)
