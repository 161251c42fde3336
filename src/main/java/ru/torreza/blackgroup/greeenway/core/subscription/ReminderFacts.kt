package ru.torreza.blackgroup.greeenway.core.subscription

/**
 * Общий набор фактов для тела напоминания.
 */
data class ReminderFacts(
    val tierName: String?,
    val endAtMs: Long,
    val price: String?,
    val shortBy: String?,
    val retryUntilMs: Long?,
    /** Текст причины провала. */
    val failure: String?,
)
