/*
 * Decodes waybill history access; absent fields mean enabled with no message.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class WaybillHistoryAccessDto(
    val enabled: Boolean = true,
    val message: String? = null,
)
