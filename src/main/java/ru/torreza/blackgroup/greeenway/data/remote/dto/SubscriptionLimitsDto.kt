/*
 * Carries subscription usage limits decoded by kotlinx.serialization; every field defaults to
 * null, so missing keys decode without failing, and validUntil stays an unparsed string.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionLimitsDto(
    val medRemaining: Int? = null,
    val techRemaining: Int? = null,
    val medTotalForUser: Int? = null,
    val techTotalForUser: Int? = null,
    val validUntil: String? = null,
    val medOverage: MedOverageDto? = null
)
