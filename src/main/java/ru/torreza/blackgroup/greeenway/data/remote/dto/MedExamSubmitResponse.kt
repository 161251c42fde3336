/*
 * Serializable reply to an exam submission; a missing video flag, photo count or submission time
 * decodes as false, zero or null.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class MedExamSubmitResponse(
    val id: String,
    val status: String,
    val hasVideo: Boolean = false,
    val photoCount: Int = 0,
    val submittedAt: String? = null,
)
