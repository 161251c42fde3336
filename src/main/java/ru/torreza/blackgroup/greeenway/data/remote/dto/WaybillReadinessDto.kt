/*
 * Serializable readiness result; every field has a default, so absent keys decode to false, null
 * or an empty list.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class WaybillReadinessDto(
    val ready: Boolean = false,
    val status: String? = null,
    val target: String? = null,
    val missing: List<String> = emptyList(),
    val message: String? = null,
    val description: String? = null,
)
