/*
 * Serializable reply to a photo control submission; missing counts decode as zero, and a missing
 * timestamp or exam id decodes as null.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class PhotoControlSubmitResponse(
    val id: String,
    val mileage: Int = 0,
    val photoCount: Int = 0,
    val submittedAt: String? = null,
    val techExamId: String? = null,
)
