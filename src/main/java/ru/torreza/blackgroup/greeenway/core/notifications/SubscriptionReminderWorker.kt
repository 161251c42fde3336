/*
 * A WorkManager coroutine worker decides whether to post one subscription reminder and what it
 * says. doWork reads the notice kind from input data and checks the stored session. It then
 * fetches the account snapshot, and fetch folds the outcome into Loaded, Offline or SessionGone. A
 * Loaded snapshot goes through evaluate, which compares the server end time with the planned end
 * stored in input data, while Offline builds text only from values stored at planning time. Only a
 * Loaded fetch leads to replanning, so later reminders follow the newest server state.
 */
package ru.torreza.blackgroup.greeenway.core.notifications

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import kotlin.math.abs
import kotlinx.coroutines.withTimeoutOrNull
import ru.torreza.blackgroup.greeenway.core.logging.AppLog
import ru.torreza.blackgroup.greeenway.core.subscription.ReminderContent
import ru.torreza.blackgroup.greeenway.core.subscription.ReminderFacts
import ru.torreza.blackgroup.greeenway.core.subscription.RenewMode
import ru.torreza.blackgroup.greeenway.core.subscription.SubscriptionNotice
import ru.torreza.blackgroup.greeenway.core.subscription.parseIso
import ru.torreza.blackgroup.greeenway.core.subscription.reminderContent
import ru.torreza.blackgroup.greeenway.core.subscription.reminderFacts
import ru.torreza.blackgroup.greeenway.data.remote.ApiException
import ru.torreza.blackgroup.greeenway.data.remote.NetworkException
import ru.torreza.blackgroup.greeenway.data.remote.dto.MeResponse
import ru.torreza.blackgroup.greeenway.data.repository.AuthRepository

/** Сколько ждать ответ сервера. */
private const val FETCH_TIMEOUT_MS = 20_000L

/**
 * Tolerance for end-time drift: in evaluate a server end within one minute of the planned end
 * counts as unchanged.
 */
private const val MINUTE_MS = 60_000L

/**
 * Напоминание об окончании абонемента. Перед показом проверяет сохранённую сессию и заново читает
 * состояние с сервера; без сети напоминание собирается из данных, сохранённых при планировании.
 * После успешной загрузки напоминания перепланируются через [SubscriptionExpiryScheduler.plan].
 */
class SubscriptionReminderWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // A missing or unrecognised notice name ends the work as success with nothing posted, so
        // WorkManager does not retry it.
        val notice = inputData.getString(KEY_NOTICE)
            ?.let { raw -> SubscriptionNotice.entries.firstOrNull { it.name == raw } }
            ?: return Result.success()
        // If the flag was never stored, sound defaults to on.
        val withSound = inputData.getBoolean(KEY_SOUND, true)

        val deps = EntryPointAccessors.fromApplication(applicationContext, Deps::class.java)
        val authRepository = deps.authRepository()
        if (!authRepository.hasStoredSession()) return Result.success() // разлогинен с момента планирования

        val fresh = fetch(authRepository)
        // This returns before any content is built or any replanning happens, so a rejected
        // session neither shows nor schedules anything.
        if (fresh == Fresh.SessionGone) return Result.success()

        val content = when (fresh) {
            is Fresh.Loaded -> evaluate(notice, fresh.me)
            Fresh.Offline -> offlineContent(notice)
            Fresh.SessionGone -> null // уже обработано выше
        }
        if (content != null) {
            AppLog.data("подписка: напоминание ${notice.name.lowercase()}")
            postReminderNotification(
                applicationContext,
                NotificationChannels.SUBSCRIPTION_EXPIRY,
                SubscriptionExpiryScheduler.notifId(notice),
                content.title,
                content.body,
                withSound,
            )
        }

        // Offline runs skip this, because replanning needs a fresh MeResponse.
        if (fresh is Fresh.Loaded) {
            // перепланируем по свежему снимку с сервера
            SubscriptionExpiryScheduler.plan(applicationContext, fresh.me, enabled = true, withSound, notice)
        }
        // Every path ends in success, so a network failure never makes WorkManager retry this
        // work; the offline fallback replaces a retry.
        return Result.success()
    }

    /** Живое состояние с сервера; при таймауте или сбое сети — Offline, при 401/403 — SessionGone. */
    private suspend fun fetch(repository: AuthRepository): Fresh = try {
        // A timeout yields null, which is treated exactly like a network failure.
        val me = withTimeoutOrNull(FETCH_TIMEOUT_MS) { repository.fetchMe() }
        if (me != null) Fresh.Loaded(me) else Fresh.Offline
    } catch (sessionGone: ApiException) {
        // Any other API code, for example 500, is treated as Offline, so the stored data is used
        // instead.
        if (sessionGone.code == 401 || sessionGone.code == 403) Fresh.SessionGone else Fresh.Offline
    } catch (offline: NetworkException) {
        Fresh.Offline
    }

    // ── Решение по живой карточке ───────────────────────────

    /** Какое сообщение показать по свежему снимку с сервера (null — промолчать). */
    private fun evaluate(notice: SubscriptionNotice, me: MeResponse): ReminderContent? {
        // A missing value reads as 0. Example with 0: any real end differs by more than a minute,
        // so pre-end notices stay silent. With a planned end of 1_000_000 and a server end of
        // 1_050_000 the gap is 50_000, which is within MINUTE_MS, so the reminder shows; a server
        // end of 1_070_000 suppresses it.
        val sourceEnd = inputData.getLong(KEY_PLANNED_END, 0)
        val sub = me.subscription
        val renewal = me.autoRenew
        val mode = RenewMode.of(renewal)
        val end = sub?.endAt?.let(::parseIso)

        return when (notice) {
            SubscriptionNotice.DAYS_3, SubscriptionNotice.DAY_1, SubscriptionNotice.HOUR_1 -> {
                // Напоминаем, только если срок окончания не сдвинулся больше чем на минуту.
                if (sub == null) return null
                if (end == null) return null
                if (abs(end - sourceEnd) > MINUTE_MS) return null
                // The current renewal mode decides which pre-end notices apply; others are dropped
                // even when the end date matches.
                if (notice !in mode.preEndNotices()) return null
                reminderContent(notice, mode, reminderFacts(sub.name, end, renewal))
            }

            // Fires only when the end has not moved later and no subscription is active. The text
            // uses the stored tier and planned end, since the server no longer returns a
            // subscription.
            SubscriptionNotice.ENDED -> {
                when {
                    // Срок окончания сдвинулся позже запланированного.
                    end != null && end > sourceEnd + MINUTE_MS -> null
                    // Абонемент всё ещё активен.
                    sub != null -> null
                    else -> reminderContent(notice, mode, reminderFacts(inputData.getString(KEY_TIER), sourceEnd, renewal))
                }
            }

            // The null check on retryUntil lets the else branch use renewal without a null check.
            SubscriptionNotice.RETRY_LAST_DAY -> {
                when {
                    // Абонемент снова активен.
                    sub != null -> null
                    // Период повтора оплаты не задан — напоминать не о чем.
                    renewal?.retryUntil == null -> null
                    else -> reminderContent(
                        notice,
                        mode,
                        reminderFacts(renewal.tierName, sourceEnd, renewal),
                    )
                }
            }
        }
    }

    /** Напоминание без сети: собирается из данных, сохранённых при планировании. */
    private fun offlineContent(notice: SubscriptionNotice): ReminderContent? {
        // A missing or unknown stored mode falls back to UNAVAILABLE.
        val mode = inputData.getString(KEY_MODE)
            ?.let { raw -> RenewMode.entries.firstOrNull { it.name == raw } }
            ?: RenewMode.UNAVAILABLE
        // Offline, an ENDED notice is dropped when the stored mode is FUNDED.
        if (notice == SubscriptionNotice.ENDED && mode == RenewMode.FUNDED) return null
        // Offline facts hold only stored values: shortBy and failure stay null, and a stored retry
        // time of 0 or less becomes null.
        val facts = ReminderFacts(
            tierName = inputData.getString(KEY_TIER),
            endAtMs = inputData.getLong(KEY_PLANNED_END, 0),
            price = inputData.getString(KEY_PRICE),
            shortBy = null,
            retryUntilMs = inputData.getLong(KEY_RETRY_UNTIL, 0).takeIf { it > 0 },
            failure = null,
        )
        return reminderContent(notice, mode, facts)
    }

    /** Результат похода за карточкой. */
    private sealed interface Fresh {
        data class Loaded(val me: MeResponse) : Fresh
        data object Offline : Fresh
        data object SessionGone : Fresh
    }

    /** Зависимости через Hilt EntryPoint: воркер не получает их через конструктор. */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface Deps {
        /**
         * Looked up in doWork through EntryPointAccessors.fromApplication.
         */
        fun authRepository(): AuthRepository
    }

    companion object {
        /**
         * Input data keys read by doWork, evaluate and offlineContent; values are looked up by
         * these exact strings.
         */
        const val KEY_NOTICE = "notice"
        const val KEY_PLANNED_END = "planned_end"
        const val KEY_SOUND = "sound"
        const val KEY_TIER = "tier"
        const val KEY_MODE = "mode"
        const val KEY_PRICE = "price"
        const val KEY_RETRY_UNTIL = "retry_until"
    }
}
