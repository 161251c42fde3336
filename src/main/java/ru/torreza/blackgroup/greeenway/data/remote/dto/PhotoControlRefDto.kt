/*
 * Serializable reference to a photo control: a required id and an optional submission time as
 * text.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class PhotoControlRefDto(
    val id: String,
    val submittedAt: String? = null,
)
