/*
 * Decides whether a phone string is the developer's by comparing its SHA-256 hex digest with one
 * stored digest; null or blank input is rejected before hashing.
 */
package ru.torreza.blackgroup.greeenway.core.dev

import java.security.MessageDigest

object DevAccess {
    private const val DEV_PHONE_SHA256 = "b07e0a3713c9b249fecb30b2dc415ae259773b658fe4a1aae9326ee8a5c8eac7"

    fun isDevUser(phone: String?): Boolean =
        !phone.isNullOrBlank() && phone.sha256Hex() == DEV_PHONE_SHA256

    private fun String.sha256Hex(): String {
        // Hashes the string as given in UTF-8, so any difference in formatting gives a different
        // digest.
        val bytes = MessageDigest.getInstance("SHA-256").digest(toByteArray())
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
