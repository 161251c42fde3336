/*
 * A serializable support attachment record; only id is required, other fields default to null.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SupportAttachmentDto(
    val id: String,
    val mime: String? = null,
    val fileName: String? = null,
    val size: Long? = null,
)
