/*
 * Immutable record of a person's name, birth date, gender, snils and licence details; edits make a
 * new instance with copy.
 */
package ru.torreza.blackgroup.greeenway.ui.main2

import java.time.LocalDate

/**
 * Every field defaults to empty or null, so PersonalForm() is a blank form.
 */
data class PersonalForm(
    val lastName: String = "",
    val firstName: String = "",
    val middleName: String = "",
    val birthDate: LocalDate? = null,
    val gender: Gender? = null,
    val snils: String = "",
    val licenseType: LicenseType? = null,
    val licenseSeries: String = "",
    val licenseNumber: String = "",
    val licenseCountry: String = "",
    val licenseIssueDate: LocalDate? = null,
    val licenseExpiryDate: LocalDate? = null,
)
