/*
 * Serializable device description; all four fields are nullable and default to null, so any key
 * may be missing when decoded.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class DeviceDto(
    val deviceId: String? = null,
    val deviceName: String? = null,
    val deviceOs: String? = null,
    val appVersion: String? = null
)
