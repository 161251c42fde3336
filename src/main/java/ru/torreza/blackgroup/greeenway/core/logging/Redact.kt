package ru.torreza.blackgroup.greeenway.core.logging

/** Маскирование личных данных перед записью в журнал. */
object Redact {
    /** "+79161234567" → "+7916***4567": видны код и последние четыре цифры. */
    fun phone(raw: String): String {
        val digits = raw.filter(Char::isDigit)
        if (digits.length < 8) return "***"
        return "+" + digits.take(4) + "***" + digits.takeLast(4)
    }
}
