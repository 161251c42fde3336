/*
 * Decides which subscription reminder applies and builds its text. reminderFacts reduces the
 * server auto-renew data to ReminderFacts; a failed renewal attempt dated earlier than one minute
 * before the end is dropped. preEndNoticeFor picks the pre-end level from the remaining time and
 * the RenewMode. reminderKey builds a string that changes with the level and the mode, and for
 * ENDED with the failure reason. reminderContent maps the level, mode and facts to title, body,
 * buttons and a ReminderAction, printing times in the device's time zone.
 */
package ru.torreza.blackgroup.greeenway.core.subscription

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import ru.torreza.blackgroup.greeenway.data.remote.dto.AutoRenewDto
import ru.torreza.blackgroup.greeenway.ui.util.formatBalance

/** Напоминание о подписке; leadMs — за сколько миллисекунд до окончания оно показывается. */
enum class SubscriptionNotice(val leadMs: Long) {
    /**
     * 3 × 86_400_000 = 259_200_000 ms. The constants are compile-time consts declared at the
     * bottom of the file.
     */
    DAYS_3(3 * DAY_MS),
    DAY_1(DAY_MS),
    HOUR_1(HOUR_MS),
    /**
     * ENDED and RETRY_LAST_DAY appear in no preEndNotices list, so preEndNoticeFor never returns
     * them.
     */
    ENDED(0L),
    RETRY_LAST_DAY(DAY_MS),
}

/** Как завершилась подписка. */
private enum class EndedVariant { ENDED, NOT_RENEWED, TIER_UNAVAILABLE }

/**
 * Извлекает [ReminderFacts] из профиля и [AutoRenewDto]. Учитывает staleness:
 * неуспешная попытка `lastAttempt`, случившаяся раньше чем за минуту до [endAtMs], считается
 * устаревшей и игнорируется; попытка без даты учитывается.
 */
fun reminderFacts(
    tierName: String?,
    endAtMs: Long,
    autoRenew: AutoRenewDto?,
): ReminderFacts {
    val staleness = MINUTE_MS
    val lastAttempt = autoRenew?.lastAttempt
    // The failure is kept only if its status is not "renewed" and its date is not before endAtMs
    // minus one minute. With endAtMs 1_000_000, an attempt at 940_000 is kept and one at 939_999
    // is dropped. An unparsable date counts as 0 and is dropped; a missing date is kept.
    val freshFailure =
        lastAttempt
            ?.takeIf { it.status != "renewed" }
            ?.takeIf { attempt ->
                attempt.at?.let { at -> (parseIso(at) ?: 0L) >= endAtMs - staleness } ?: true
            }?.status
    // shortBy comes from the attempt only when it holds a fresh failure with a value, otherwise
    // from the top-level auto-renew data. The caller's tierName wins over the server's.
    return ReminderFacts(
        tierName = tierName ?: autoRenew?.tierName,
        endAtMs = endAtMs,
        price = autoRenew?.price,
        shortBy = lastAttempt?.takeIf { freshFailure != null }?.shortBy ?: autoRenew?.shortBy,
        retryUntilMs = autoRenew?.retryUntil?.let(::parseIso),
        failure = freshFailure,
    )
}

/**
 * Ключ уникальности попапа = **уровень** + **содержательная вариация**.
 *  - Смена уровня (3д→1д→1ч) — ключи уникальны по `notice.name`.
 *  - ENDED в разных подвариациях (TIER_UNAVAILABLE / NOT_RENEWED / ENDED) — разные ключи.
 */
fun reminderKey(
    notice: SubscriptionNotice,
    mode: RenewMode,
    facts: ReminderFacts,
): String {
    // На ENDED разные причины отказа — разные попапы. На pre-end один уровень = одна вариация в моде.
    val variant = when (notice) {
        // Here the variant follows the failure and the mode. For example, failure
        // "tier-unavailable" yields "ENDED:TIER_UNAVAILABLE".
        SubscriptionNotice.ENDED -> endedVariant(mode, facts).name
        // This is a fixed variant, so RETRY_LAST_DAY has one key whatever the mode.
        SubscriptionNotice.RETRY_LAST_DAY -> "RETRY"
        else -> mode.name
    }
    // Pre-end keys join the level and the mode, e.g. DAY_1 with OFF gives "DAY_1:OFF". A mode
    // change therefore produces a new key for the same level.
    return "${notice.name}:$variant"
}

/**
 * Какой из 3 вариантов ENDED покажем:
 *  - `tier-unavailable` → только сменить тариф в кошельке;
 *  - `insufficient-funds` или мод [RenewMode.UNDERFUNDED] → просьба пополнить;
 *  - иначе — подписка просто закончилась.
 */
private fun endedVariant(mode: RenewMode, facts: ReminderFacts): EndedVariant = when {
    // This is checked first, so a tier-unavailable failure wins even in UNDERFUNDED mode.
    facts.failure == "tier-unavailable" -> EndedVariant.TIER_UNAVAILABLE
    // An insufficient-funds failure gives NOT_RENEWED in any mode. UNDERFUNDED gives it even with
    // no recorded failure.
    facts.failure == "insufficient-funds" || mode == RenewMode.UNDERFUNDED -> EndedVariant.NOT_RENEWED
    else -> EndedVariant.ENDED
}

/**
 * Тексты и CTA для каждого пересечения [SubscriptionNotice] × [RenewMode].
 */
fun reminderContent(
    notice: SubscriptionNotice,
    mode: RenewMode,
    facts: ReminderFacts,
): ReminderContent {
    // Falls back to a generic subject when no tier name is known.
    val tierName = facts.tierName?.let { "Ваш тариф «$it»" } ?: "Ваша подписка"
    // Used whenever formatBalance returns null.
    val short = formatBalance(facts.shortBy) ?: "денег"
    // dateStr is day.month and timeStr is hours:minutes of the end moment, both in the device
    // zone.
    val dateStr = format(facts.endAtMs, DayFormatter)
    val timeStr = format(facts.endAtMs, TimeFormatter)

    return when (notice) {
        // --- Pre-end: 3 уровня + разные ветки по режиму -------------------------------
        SubscriptionNotice.DAYS_3, SubscriptionNotice.DAY_1, SubscriptionNotice.HOUR_1 -> when (mode) {
            // All three levels share this content. Through preEndNoticeFor only DAY_1 arrives
            // here, which fits the "tomorrow" title. The price is named only when a tier name
            // exists and the price formats.
            RenewMode.FUNDED -> ReminderContent(
                title = "Завтра подписка продлится",
                body =
                    if (facts.tierName != null && formatBalance(facts.price) != null) {
                        "Спишем ${formatBalance(facts.price)} с баланса, тариф «${facts.tierName}» продлится автоматически."
                    } else if (facts.tierName != null) {
                        "Тариф «${facts.tierName}» продлится автоматически, стоимость спишется с баланса."
                    } else {
                        "Подписка продлится автоматически, стоимость спишется с баланса."
                    },
                action = ReminderAction.NONE,
                confirmText = "Понятно",
                dismissText = null,
            )

            RenewMode.UNAVAILABLE -> ReminderContent(
                title = preEndTitle(notice),
                body =
                    when (notice) {
                        SubscriptionNotice.DAYS_3 ->
                            "$tierName действует до $dateStr. После окончания оформите новую в разделе «Кошелёк»."
                        SubscriptionNotice.DAY_1 ->
                            "После окончания оформите новую в разделе «Кошелёк»."
                        else ->
                            "После $timeStr подписка кончается! Новую можно оформить в разделе «Кошелёк»."
                    },
                action = ReminderAction.NONE,
                confirmText = "Понятно",
                dismissText = null,
            )

            RenewMode.OFF -> ReminderContent(
                title = preEndTitle(notice),
                body =
                    when (notice) {
                        SubscriptionNotice.DAYS_3 ->
                            "$tierName действует до $dateStr. Включите автопродление, и подписка продлится сама, без перерыва."
                        SubscriptionNotice.DAY_1 ->
                            "Включите автопродление сегодня, чтобы завтра выйти на линию без задержек!"
                        else ->
                            "После $timeStr подписка кончается! Включите автопродление, чтобы не остаться без доступа."
                    },
                action = ReminderAction.ENABLE_AUTO_RENEW,
                confirmText = "Включить автопродление",
                dismissText = "Позже",
            )

            // Every level mentions the shortfall, either in the title or in the body.
            RenewMode.UNDERFUNDED -> ReminderContent(
                title =
                    when (notice) {
                        SubscriptionNotice.DAYS_3 -> "Не хватает денег на автопродление"
                        SubscriptionNotice.DAY_1 -> "Завтра автопродление: не хватает $short"
                        else -> "Час до конца подписки!"
                    },
                body =
                    when (notice) {
                        SubscriptionNotice.DAYS_3 ->
                            "Подписка кончается $dateStr, а на балансе не хватает $short. Пополните баланс, и подписка продлится сама."
                        SubscriptionNotice.DAY_1 ->
                            "Пополните баланс сегодня, чтобы завтра выйти на линию без задержек!"
                        else ->
                            "Для автопродления не хватает $short. Пополните баланс, иначе после $timeStr доступ закроется."
                    },
                action = ReminderAction.TOP_UP,
                confirmText = "Пополнить",
                dismissText = "Позже",
            )
        }

        // --- Последний день для автопродления ------------------------------
        SubscriptionNotice.RETRY_LAST_DAY -> ReminderContent(
            title = "Последний день для автопродления",
            body =
                facts.retryUntilMs
                    ?.let { ms ->
                        "Пополните баланс до ${format(ms, DayTimeFormatter)}, после этого подписку придётся оформлять заново."
                    }
                    ?: "Пополните баланс сегодня, иначе подписку придётся оформлять заново.",
            action = ReminderAction.TOP_UP,
            confirmText = "Пополнить",
            dismissText = "Позже",
        )

        // --- Окончательно закончилась: 3 варианта ----------------------------------
        SubscriptionNotice.ENDED -> when (endedVariant(mode, facts)) {
            // Uses CHOOSE_TIER because the old tier cannot renew. The tier is named if known.
            EndedVariant.TIER_UNAVAILABLE -> ReminderContent(
                title = "Тариф больше недоступен",
                body = "Автопродление не сработало: ${
                    facts.tierName?.let { "тариф «$it» больше недоступен" } ?: "тариф больше недоступен"
                }. Выберите новый в разделе «Кошелёк».",
                action = ReminderAction.CHOOSE_TIER,
                confirmText = "Выбрать тариф",
                dismissText = "Закрыть",
            )

            // The deadline sentence appears only when retryUntilMs was parsed from the server
            // data.
            EndedVariant.NOT_RENEWED -> ReminderContent(
                title = "Подписка не продлилась",
                body = "Не хватило $short. ${
                    facts.retryUntilMs?.let { ms ->
                        "Пополните баланс до ${format(ms, DayTimeFormatter)}, и подписка продлится автоматически."
                    } ?: "Пополните баланс, и подписка продлится автоматически."
                }",
                action = ReminderAction.TOP_UP,
                confirmText = "Пополнить",
                dismissText = "Позже",
            )

            EndedVariant.ENDED -> ReminderContent(
                title = "Подписка закончилась!",
                body = "Оформить новую можно в разделе «Кошелёк».",
                action = ReminderAction.CHOOSE_TIER,
                confirmText = "Оформить подписку",
                dismissText = "Закрыть",
            )
        }
    }
}

/**
 * Shared by the UNAVAILABLE and OFF branches. Any level other than DAYS_3 and DAY_1 gets the
 * one-hour title.
 */
private fun preEndTitle(notice: SubscriptionNotice): String = when (notice) {
    SubscriptionNotice.DAYS_3 -> "Через 3 дня кончается подписка"
    SubscriptionNotice.DAY_1 -> "Завтра кончается подписка"
    else -> "Час до конца подписки!"
}

/**
 * Решение: какой pre-end уровень показывать при текущем [remainingMs], учитывая [mode].
 * Возвращает самый «срочный» (с наименьшим `leadMs`) применимый уровень; null — если ни один не подходит.
 */
fun preEndNoticeFor(remainingMs: Long, mode: RenewMode): SubscriptionNotice? {
    // Keeps the levels whose lead covers the remaining time and takes the smallest lead. With 20 h
    // left in OFF mode, DAYS_3 and DAY_1 qualify but HOUR_1 does not, so DAY_1 is chosen. In
    // FUNDED mode with 48 h left nothing qualifies and the result is null. Zero or negative time
    // yields the mode's shortest level.
    return mode.preEndNotices()
        .filter { remainingMs <= it.leadMs }
        .minByOrNull { it.leadMs }
}

/**
 * Expects ISO-8601 instant text. Any parse error becomes null instead of an exception.
 */
fun parseIso(iso: String): Long? = runCatching { Instant.parse(iso).toEpochMilli() }.getOrNull()

private val DayFormatter = DateTimeFormatter.ofPattern("dd.MM")
private val TimeFormatter = DateTimeFormatter.ofPattern("HH:mm")
private val DayTimeFormatter = DateTimeFormatter.ofPattern("dd.MM HH:mm")

/**
 * Renders in ZoneId.systemDefault(), so the same epochMs can print differently in other zones.
 */
private fun format(epochMs: Long, formatter: DateTimeFormatter): String =
    Instant
        .ofEpochMilli(epochMs)
        .atZone(ZoneId.systemDefault())
        .format(formatter)

/**
 * This gives HOUR_MS = 3_600_000 and DAY_MS = 86_400_000.
 */
private const val MINUTE_MS = 60_000L
private const val HOUR_MS = 60 * MINUTE_MS
private const val DAY_MS = 24 * HOUR_MS

/** Grace-период автопродления. */
const val RENEW_GRACE_MS = 5 * MINUTE_MS
