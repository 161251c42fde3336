/*
 * Serializable waybill counters; fields missing from decoded input become zero, or null for
 * resetAt.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class WaybillsTodayDto(
    val used: Int = 0,
    val limit: Int = 0,
    val remaining: Int = 0,
    val resetAt: String? = null,
)
