package ru.torreza.blackgroup.greeenway.ui.notifications

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Chat
import androidx.compose.material.icons.rounded.Autorenew
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.CreditCardOff
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.FactCheck
import androidx.compose.material.icons.rounded.MedicalServices
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.PhotoCamera
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import ru.torreza.blackgroup.greeenway.core.notifications.BannerSeverity

/*
 * The notifications screen's visual language, derived from the backend `type`
 * string: icon, severity and accent colour are all resolved here.
 */

/** Warning accent tint. */
internal val ReviewAmber = Color(0xFFFFA000)

/** "дд.мм.гггг" for the older bucket. */
private val DayFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")

/** Icon for a row / detail view, by the notification's backend type. */
internal fun notificationIcon(type: String): ImageVector = when (type) {
    "waybill_formed" -> Icons.Rounded.Description
    "waybill_expired" -> Icons.Rounded.Schedule
    "waybill_exams_failed" -> Icons.Rounded.ErrorOutline
    "subscription_renewed" -> Icons.Rounded.Autorenew
    "subscription_renew_failed" -> Icons.Rounded.CreditCardOff
    else -> when {
        // Prefix checks run in order, so a "med_exam_rejected" type gets the medical icon rather
        // than the rejection icon; suffix rules only apply to types with none of these prefixes.
        type.startsWith("support") -> Icons.AutoMirrored.Rounded.Chat
        type.startsWith("med_exam_") -> Icons.Rounded.MedicalServices
        type.startsWith("tech_exam_") -> Icons.Rounded.PhotoCamera
        type.startsWith("verification_") -> Icons.Rounded.FactCheck
        type.endsWith("_approved") -> Icons.Rounded.CheckCircle
        type.endsWith("_rejected") -> Icons.Rounded.ErrorOutline
        else -> Icons.Rounded.Notifications
    }
}

/** Error for rejections and failed waybill exams; warning for expired waybills,
 *  expired med exams and failed subscription renewals; info otherwise. */
internal fun notificationSeverity(type: String): BannerSeverity = when {
    // A rejection is an error whatever its prefix, so this check must stay ahead of the
    // exact-match warning cases below.
    type.endsWith("_rejected") || type == "waybill_exams_failed" -> BannerSeverity.ERROR
    type == "waybill_expired" || type == "med_exam_expired" -> BannerSeverity.WARNING
    type == "subscription_renew_failed" -> BannerSeverity.WARNING
    else -> BannerSeverity.INFO
}

/**
 * Composable only because the error and primary tints come from the current theme; the amber
 * warning tint is fixed.
 */
@Composable
internal fun notificationAccent(type: String): Color = when (notificationSeverity(type)) {
    BannerSeverity.ERROR -> MaterialTheme.colorScheme.error
    BannerSeverity.WARNING -> ReviewAmber
    BannerSeverity.INFO -> MaterialTheme.colorScheme.primary
}

/** Compact relative time: "3 мин назад" / "2 ч назад" / date. */
internal fun formatTimeAgo(iso: String): String = runCatching {
    // Instant.parse throws on a string without a zone offset or in another format; runCatching
    // turns that into an empty label instead of a crash.
    val then = Instant.parse(iso)
    // Duration.toMinutes truncates, so 59 seconds gives 0 and 119 seconds gives 1; a timestamp in
    // the future yields a negative count and falls into "только что".
    val minutes = Duration.between(then, Instant.now()).toMinutes()
    when {
        minutes < 1L -> "только что"
        minutes < 60L -> "$minutes мин назад"
        // Hours are truncated too: 150 minutes shows as "2 ч назад"; anything from 1440 minutes on
        // switches to the absolute date.
        minutes < 60L * 24L -> "${minutes / 60L} ч назад"
        else -> then.atZone(ZoneId.systemDefault()).format(DayFormatter)
    }
}.getOrDefault("")
