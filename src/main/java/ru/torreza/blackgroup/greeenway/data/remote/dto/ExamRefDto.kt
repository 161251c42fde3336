/*
 * Serializable exam reference: decoding fails without id or status, while availableAt may be
 * absent.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ExamRefDto(
    val id: String,
    val status: String,
    val availableAt: String? = null
)
