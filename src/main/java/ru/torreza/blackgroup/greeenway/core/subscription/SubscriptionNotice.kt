package ru.torreza.blackgroup.greeenway.core.subscription

/** Напоминание о подписке; leadMs — за сколько миллисекунд до окончания оно показывается. */
enum class SubscriptionNotice(val leadMs: Long) {
    /**
     * Values are in milliseconds: 3 days, 1 day, 1 hour; ENDED fires at the end time itself.
     */
    DAYS_3(259_200_000L),
    DAY_1(86_400_000L),
    HOUR_1(3_600_000L),
    ENDED(0L),
    RETRY_LAST_DAY(86_400_000L),
}
