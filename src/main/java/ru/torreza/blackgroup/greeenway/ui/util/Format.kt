package ru.torreza.blackgroup.greeenway.ui.util

import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import ru.torreza.blackgroup.greeenway.core.subscription.parseIso

fun formatBalance(raw: String?): String? =
    raw?.toBigDecimalOrNull()?.let(::formatMoney)

/** "1 529 ₽" или, если есть копейки, "1 529,55 ₽". */
fun formatMoney(value: BigDecimal): String {
    // For 1529.55 the remainder is 0.55, which gives 55. abs() keeps a minus sign out of the
    // kopecks. Digits beyond two are cut: 0.555 gives 55.
    val kopecks = value.remainder(BigDecimal.ONE).movePointRight(2).abs().toInt()
    // DOWN truncates toward zero. With the default grouping, 1529 becomes "1,529" and then "1
    // 529". The sign is put in front by hand, since -0.50 has no ruble part to carry it.
    val negative = value.setScale(2, RoundingMode.DOWN).signum() < 0
    val rubles = value.abs().setScale(0, RoundingMode.DOWN).toLong().let {
        (if (negative) "-" else "") + String.format("%,d", it).replace(',', ' ')
    }
    return if (kopecks == 0) "$rubles ₽" else "$rubles,%02d ₽".format(kopecks)
}

/** "12.12.2026" (or "12.12.2026, 18:30") in local time; an unreadable value is shown as it came. */
fun formatDate(iso: String, withTime: Boolean = false): String = parseIso(iso)?.let {
    Instant.ofEpochMilli(it).atZone(ZoneId.systemDefault())
        .format(DateTimeFormatter.ofPattern(if (withTime) "dd.MM.yyyy, HH:mm" else "dd.MM.yyyy"))
} ?: iso
