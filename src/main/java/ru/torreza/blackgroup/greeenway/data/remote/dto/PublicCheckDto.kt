package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

// Публичная проверка. activeUrl — url, только если проверка включена и url не пустой.
@Serializable
data class PublicCheckDto(
    val enabled: Boolean = false,
    val url: String? = null,
) {
    /**
     * Whitespace-only urls also yield null, and a set url stays hidden while disabled.
     */
    val activeUrl: String? get() = url?.takeIf { enabled && it.isNotBlank() }
}
