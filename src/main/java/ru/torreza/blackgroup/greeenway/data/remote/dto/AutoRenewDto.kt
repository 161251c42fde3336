package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

/** Состояние автопродления тарифа. */
@Serializable
data class AutoRenewDto(
    val available: Boolean = false,
    val enabled: Boolean = false,
    val tierId: String? = null,
    val tierName: String? = null,
    val price: String? = null,
    val enough: Boolean? = null,
    val shortBy: String? = null,
    val retryUntil: String? = null,
    val lastAttempt: AutoRenewAttemptDto? = null,
)
