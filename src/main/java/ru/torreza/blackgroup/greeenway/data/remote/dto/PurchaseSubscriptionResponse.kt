/*
 * Serializable pairing of a required subscription with an optional balance string that becomes
 * null when absent.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class PurchaseSubscriptionResponse(
    val subscription: SubscriptionDto,
    val balance: String? = null,
)
