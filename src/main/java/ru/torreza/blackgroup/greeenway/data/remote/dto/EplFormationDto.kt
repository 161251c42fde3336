/*
 * Serializable status with reason and message texts; if the enabled key is missing, it decodes as
 * true.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class EplFormationDto(
    val enabled: Boolean = true,
    val reason: String = "",
    val message: String = ""
)
