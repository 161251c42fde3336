/*
 * Describes one app release in the serialized form handled by kotlinx.serialization.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Decoding requires versionCode, versionName and downloadUrl; any other field left out takes
 * false, null or zero.
 */
@Serializable
data class AppVersionDto(
    val versionCode: Int,
    val versionName: String,
    val mandatory: Boolean = false,
    val notes: String? = null,
    val sizeBytes: Long = 0,
    val sha256: String? = null,
    val downloadUrl: String,
    val releasedAt: String? = null,
)
