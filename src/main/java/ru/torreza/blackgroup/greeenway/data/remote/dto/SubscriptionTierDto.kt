/*
 * Describes one subscription tier for kotlinx.serialization; priceBase, discount and techUnlimited
 * may be absent and then take their defaults.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionTierDto(
    val id: String,
    val name: String,
    val durationDays: Int,
    val price: String,
    val priceBase: String? = null,
    val discount: String? = null,
    val techUnlimited: Boolean = false,
)
