/*
 * Serializable payload with one required tierId; decoding fails if it is absent, since it has no
 * default.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class PurchaseSubscriptionRequest(
    val tierId: String,
)
