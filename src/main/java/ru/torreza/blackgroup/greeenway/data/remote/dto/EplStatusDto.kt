/*
 * Serializable status payload; missing fields decode as null status and revision, with ready
 * false.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class EplStatusDto(
    val status: String? = null,
    val ready: Boolean = false,
    val revision: String? = null
)
