/*
 * Carries a support theme's id and label through kotlinx.serialization.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * When absent from input, sortOrder decodes as 0 and isActive as true.
 */
@Serializable
data class SupportThemeDto(
    val id: String,
    val label: String,
    val sortOrder: Int = 0,
    val isActive: Boolean = true,
)
