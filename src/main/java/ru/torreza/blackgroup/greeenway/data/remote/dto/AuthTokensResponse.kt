/*
 * Decoded token response: decoding fails without either token, while status and refreshExpiresAt
 * fall back to null.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AuthTokensResponse(
    val status: String? = null,
    val accessToken: String,
    val refreshToken: String,
    val refreshExpiresAt: String? = null,
)
