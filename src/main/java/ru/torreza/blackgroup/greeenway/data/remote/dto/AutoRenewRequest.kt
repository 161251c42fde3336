/*
 * Wraps one boolean flag for kotlinx.serialization.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * With no default on enabled, decoding fails when the field is missing.
 */
@Serializable
data class AutoRenewRequest(val enabled: Boolean)
