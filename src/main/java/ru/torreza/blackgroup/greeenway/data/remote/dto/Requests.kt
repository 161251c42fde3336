package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(val phone: String, val pin: String, val device: DeviceDto)

@Serializable
data class RefreshRequest(val refreshToken: String, val device: DeviceDto? = null)

@Serializable
data class SendSupportMessageRequest(val body: String)
