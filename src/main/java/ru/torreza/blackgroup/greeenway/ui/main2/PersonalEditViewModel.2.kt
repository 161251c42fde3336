package ru.torreza.blackgroup.greeenway.ui.main2

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

import ru.torreza.blackgroup.greeenway.data.remote.dto.DriverDto

/**
 * Order here is the order codes are searched in; each code should appear once, since only the
 * first match is used.
 */
val licenseCountries = listOf(
    LicenseCountry("KZ", "Казахстан"),
    LicenseCountry("BY", "Беларусь"),
    LicenseCountry("KG", "Кыргызстан"),
    LicenseCountry("UZ", "Узбекистан"),
    LicenseCountry("TJ", "Таджикистан"),
    LicenseCountry("AM", "Армения"),
    LicenseCountry("AZ", "Азербайджан"),
    LicenseCountry("MD", "Молдова"),
    LicenseCountry("UA", "Украина"),
    LicenseCountry("GE", "Грузия"),
    LicenseCountry("TM", "Туркменистан"),
)

/**
 * Codes match case-insensitively after trimming, so " kz" gives "Казахстан"; blank or null gives
 * "", and a code not in the list is returned as it stands.
 */
fun licenseCountryName(code: String?): String {
    val normalized = code?.trim().orEmpty()
    if (normalized.isEmpty()) return ""
    return licenseCountries.firstOrNull { it.code.equals(normalized, ignoreCase = true) }?.name
        ?: normalized
}

/**
 * Absent text fields become empty strings; a sex or licenseType value other than the listed
 * literals maps to null rather than failing.
 */
private fun DriverDto.toForm() = PersonalForm(
    lastName = lastName.orEmpty(),
    firstName = firstName.orEmpty(),
    middleName = middleName.orEmpty(),
    birthDate = parseIsoDate(birthDate),
    gender = when (sex) {
        "male" -> Gender.MALE
        "female" -> Gender.FEMALE
        else -> null
    },
    snils = snils.orEmpty(),
    licenseType = when (licenseType) {
        "russian" -> LicenseType.RUSSIAN
        "foreign" -> LicenseType.FOREIGN
        else -> null
    },
    licenseSeries = licenseSeries.orEmpty(),
    licenseNumber = licenseNumber.orEmpty(),
    licenseCountry = licenseCountry.orEmpty(),
    licenseIssueDate = parseIsoDate(licenseIssueDate),
    licenseExpiryDate = parseIsoDate(licenseExpiryDate),
)

// Null for a missing or unparseable timestamp; the date is taken in UTC.
private fun parseIsoDate(iso: String?): LocalDate? = iso
    ?.let { runCatching { Instant.parse(it).atZone(ZoneOffset.UTC).toLocalDate() }.getOrNull() }

/**
 * Formats as day.month.year, e.g. 5 March 2024 gives "05.03.2024".
 */
fun LocalDate.display(): String = format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
