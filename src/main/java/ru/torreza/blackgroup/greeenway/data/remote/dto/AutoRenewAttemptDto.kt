/*
 * Decoded record: status is required, while at and shortBy fall back to null when absent.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AutoRenewAttemptDto(
    val status: String,
    val at: String? = null,
    val shortBy: String? = null,
)
