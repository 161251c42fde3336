/*
 * Turns a profile response into delayed one-shot WorkManager jobs, one uniquely named job per
 * SubscriptionNotice. Each job carries the data SubscriptionReminderWorker needs to build its
 * message. plan works out the end time and renew mode, then enqueues or cancels each stage.
 * enqueue itself cancels a stage whose fire time has already passed. Job names come from workName,
 * so rescheduling a stage replaces its earlier job, and cancel clears every stage.
 */
package ru.torreza.blackgroup.greeenway.core.notifications

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import java.util.concurrent.TimeUnit
import ru.torreza.blackgroup.greeenway.core.subscription.RENEW_GRACE_MS
import ru.torreza.blackgroup.greeenway.core.subscription.RenewMode
import ru.torreza.blackgroup.greeenway.core.subscription.SubscriptionNotice
import ru.torreza.blackgroup.greeenway.core.subscription.parseIso
import ru.torreza.blackgroup.greeenway.data.remote.dto.AutoRenewDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.MeResponse

/**
 * Планировщик серии уведомлений об истечении подписки.
 *
 *  - Точные моменты уведомления сериализуются в WorkManager как Data.
 *  - Перепланирование безопасно идёт через REPLACE и отмену отключённых этапов.
 *  - При выключении или отсутствии профиля отменяются все этапы, кроме пропускаемого.
 */
object SubscriptionExpiryScheduler {

    /**
     * Stages counted back from the subscription end; each fires leadMs before it and is scheduled
     * only when the renew mode lists it in preEndNotices.
     */
    private val PRE_END = listOf(
        SubscriptionNotice.DAYS_3,
        SubscriptionNotice.DAY_1,
        SubscriptionNotice.HOUR_1,
    )

    /**
     * notifId adds the enum ordinal to this base, e.g. the entry at ordinal 3 gets 4214, so
     * reordering the enum changes the ids.
     */
    private const val NOTIF_BASE = 4211

    /**
     * skip names one stage that plan leaves untouched in every branch, neither enqueued nor
     * cancelled; the default null lets all stages be handled.
     */
    fun plan(
        context: Context,
        me: MeResponse?,
        enabled: Boolean,
        soundOn: Boolean,
        skip: SubscriptionNotice? = null,
    ) {
        val workManager = WorkManager.getInstance(context.applicationContext)
        // With no profile or notifications turned off, every stage except skip is cancelled, ENDED
        // and RETRY_LAST_DAY included.
        if (me == null || !enabled) {
            SubscriptionNotice.entries
                .filter { it != skip }
                .forEach { workManager.cancelUniqueWork(workName(it)) }
            return
        }

        val subscription = me.subscription
        val autoRenew = me.autoRenew
        val mode = RenewMode.of(autoRenew)
        // Null when the subscription or its endAt is absent, which cancels all pre-end stages
        // below.
        val endMillis = subscription?.endAt?.let { parseIso(it) }
        val now = System.currentTimeMillis()

        PRE_END.filter { it != skip }.forEach { notice ->
            if (endMillis == null || notice !in mode.preEndNotices()) {
                workManager.cancelUniqueWork(workName(notice))
            } else {
                // Example: for an end at T the stage fires at T minus leadMs, and T is passed on
                // as plannedEnd.
                enqueue(now, workManager, mode, autoRenew, soundOn, notice,
                    endMillis - notice.leadMs, endMillis, subscription?.name)
            }
        }
        if (skip != SubscriptionNotice.ENDED) {
            // Уведомление об окончании приходит через 5 минут после конца подписки.
            endMillis?.also {
                // fireAt is the end plus RENEW_GRACE_MS, while plannedEnd keeps the bare end time.
                enqueue(now, workManager, mode, autoRenew, soundOn, SubscriptionNotice.ENDED,
                    it + RENEW_GRACE_MS, it, subscription?.name)
            }
        }

        if (skip != SubscriptionNotice.RETRY_LAST_DAY) {
            val retryUntil = autoRenew?.retryUntil?.let { parseIso(it) }
            // The last-retry reminder applies only with no subscription but a known retry
            // deadline; plannedEnd is 0 because there is no end time.
            if (subscription == null && retryUntil != null) {
                enqueue(
                    now = now,
                    manager = workManager,
                    mode = mode,
                    dto = autoRenew,
                    sound = soundOn,
                    notice = SubscriptionNotice.RETRY_LAST_DAY,
                    fireAt = retryUntil - SubscriptionNotice.RETRY_LAST_DAY.leadMs,
                    plannedEnd = 0L,
                    tier = autoRenew?.tierName,
                )
            } else {
                workManager.cancelUniqueWork(workName(SubscriptionNotice.RETRY_LAST_DAY))
            }
        }
    }

    private fun enqueue(
        now: Long,
        manager: WorkManager,
        mode: RenewMode,
        dto: AutoRenewDto?,
        sound: Boolean,
        notice: SubscriptionNotice,
        fireAt: Long,
        plannedEnd: Long,
        tier: String?,
    ) {
        val name = workName(notice)
        val delay = fireAt - now
        // A fire time at or before now cancels the stage instead of running it at once, e.g. a
        // three-day reminder computed when only two days remain.
        if (delay <= 0) {
            manager.cancelUniqueWork(name)
            return
        }
        // REPLACE drops any pending job of the same name, so repeated plan calls reschedule rather
        // than stack duplicates; a missing retry deadline is sent as 0L.
        manager.enqueueUniqueWork(
            name,
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequestBuilder<SubscriptionReminderWorker>()
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .setInputData(workDataOf(
                    SubscriptionReminderWorker.KEY_NOTICE to notice.name,
                    SubscriptionReminderWorker.KEY_PLANNED_END to plannedEnd,
                    SubscriptionReminderWorker.KEY_TIER to tier,
                    SubscriptionReminderWorker.KEY_MODE to mode.name,
                    SubscriptionReminderWorker.KEY_PRICE to dto?.price,
                    SubscriptionReminderWorker.KEY_RETRY_UNTIL to (dto?.retryUntil?.let { parseIso(it) } ?: 0L),
                    SubscriptionReminderWorker.KEY_SOUND to sound,
                ))
                .build(),
        )
    }

    /**
     * Unlike the disabled branch of plan, this has no skip and cancels all stages.
     */
    fun cancel(context: Context) {
        val manager = WorkManager.getInstance(context.applicationContext)
        SubscriptionNotice.entries.forEach { manager.cancelUniqueWork(workName(it)) }
    }

    /**
     * Gives each notice exactly one job name, e.g. DAY_1 becomes subscription_expiry_day_1.
     */
    private fun workName(notice: SubscriptionNotice) =
        "subscription_expiry_" + notice.name.lowercase()

    // Стабильные ID системных уведомлений.
    internal fun notifId(notice: SubscriptionNotice) = NOTIF_BASE + notice.ordinal
}
