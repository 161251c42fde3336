package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Запрос на смену PIN-кода.
 */
@Serializable
data class ChangePinRequest(
    val currentPin: String,
    val newPin: String,
)
