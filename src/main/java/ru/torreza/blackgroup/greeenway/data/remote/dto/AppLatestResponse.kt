/*
 * Decodes the latest app version and whether an update is available or required.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Missing keys decode to defaults: no version and both update flags false.
 */
@Serializable
data class AppLatestResponse(
    val latest: AppVersionDto? = null,
    val updateAvailable: Boolean = false,
    val updateRequired: Boolean = false
)
