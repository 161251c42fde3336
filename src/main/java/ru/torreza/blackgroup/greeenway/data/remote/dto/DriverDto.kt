/*
 * Models one driver record for kotlinx.serialization, keeping dates, balance and sex as raw
 * strings that are not parsed here.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Only id and phone lack defaults, so decoding fails when either is absent; a missing optional
 * field becomes null, or false for hasMimoToolkit.
 */
@Serializable
data class DriverDto(
    val id: String,
    val branchId: String? = null,
    val lastName: String? = null,
    val firstName: String? = null,
    val middleName: String? = null,
    val fullName: String? = null,
    val birthDate: String? = null,
    val sex: String? = null,
    val balance: String? = null,
    val phone: String,
    val snils: String? = null,
    val licenseType: String? = null,
    val licenseSeries: String? = null,
    val licenseNumber: String? = null,
    val licenseCountry: String? = null,
    val licenseIssueDate: String? = null,
    val licenseExpiryDate: String? = null,
    val hasMimoToolkit: Boolean = false,
    val privacyPolicyAcceptedAt: String? = null,
)
