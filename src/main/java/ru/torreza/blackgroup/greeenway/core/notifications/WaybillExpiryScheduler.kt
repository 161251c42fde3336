/*
 * Turns an ISO-8601 expiry instant into delayed WorkManager jobs that post a warning and an end
 * notification through ExpiryNotificationWorker. Both public schedulers parse the timestamp,
 * cancel the other phase's pair so only one phase stays pending, and pass each reminder to plan.
 * plan cancels reminders that are switched off, and enqueue drops those whose time has passed and
 * otherwise replaces any job with the same unique name. The unique work names are the shared
 * state: rescheduling under a name overwrites rather than duplicates, and cancel clears all four
 * names.
 */
package ru.torreza.blackgroup.greeenway.core.notifications

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import java.time.Instant
import java.util.concurrent.TimeUnit

/**
 * Планирует напоминания до окончания срока действия путевого листа по iso-метке.
 * Две пары уведомлений:
 *  - [WORK_WARN]/[WORK_END], когда путевой лист сформирован и работает;
 *  - [WORK_EXAMS_WARN]/[WORK_EXAMS_END] в окне медосмотра/фотоконтроля.
 *
 * [schedule] отменяет напоминания по осмотрам, [scheduleAwaitingExams] — по
 * сформированному листу, [cancel] отменяет оба набора.
 */
object WaybillExpiryScheduler {

    /**
     * Lead times are subtracted from the expiry. For an expiry at 12:00, the formed-waybill
     * warning fires at 11:00, while the exams warning fires at 11:55.
     */
    private const val WARN_LEAD_MS: Long = 60 * 60 * 1000L        // за час
    private const val EXAMS_WARN_LEAD_MS: Long = 5 * 60 * 1000L   // за 5 минут

    /**
     * Each unique name holds at most one pending request, because enqueue uses REPLACE; the cancel
     * helpers target these names.
     */
    private const val WORK_WARN = "waybill_expiry_warn"
    private const val WORK_END = "waybill_expiry_end"
    private const val WORK_EXAMS_WARN = "waybill_exams_warn"
    private const val WORK_EXAMS_END = "waybill_exams_end"

    /**
     * Sent to the worker as notif_id, one id per reminder.
     */
    private const val NOTIF_WARN = 4201
    private const val NOTIF_END = 4202
    private const val NOTIF_EXAMS_WARN = 4203
    private const val NOTIF_EXAMS_END = 4204

    /** Напоминания по сформированному путевому листу с применением настроек. */
    fun schedule(
        context: Context,
        expiresAtIso: String,
        warn: Boolean,
        end: Boolean,
        soundOn: Boolean,
    ) {
        // An unparseable timestamp returns before anything is cancelled, so reminders scheduled
        // earlier stay in place.
        val expiresAt = parseOrNull(expiresAtIso) ?: return
        val now = System.currentTimeMillis()
        val wm = WorkManager.getInstance(context.applicationContext)
        // Moving to the formed phase clears the exams reminders first, so an exams warning cannot
        // fire after the waybill is formed.
        cancelExams(wm)
        // The delay is relative to now. An expiry 3 hours away gives a 2-hour warning delay. An
        // expiry 30 minutes away gives a negative delay, so enqueue cancels the warning while the
        // end reminder is still queued.
        plan(wm, WORK_WARN, NOTIF_WARN, expiresAt - WARN_LEAD_MS - now, warn, soundOn,
            title = "Путевой лист скоро закончится",
            body = "Через час срок действия путевого листа истечёт. Для дальнейшей работы необходим новый путевой лист!")
        plan(wm, WORK_END, NOTIF_END, expiresAt - now, end, soundOn,
            title = "Путевой лист закончился",
            body = "Срок действия путевого листа истёк, он закрыт автоматически.")
    }

    /** Напоминания, пока путевой лист ожидает прохождения медосмотров/фотоконтроля. */
    fun scheduleAwaitingExams(
        context: Context,
        expiresAtIso: String,
        warn: Boolean,
        end: Boolean,
        soundOn: Boolean,
    ) {
        val deadline = parseOrNull(expiresAtIso) ?: return
        val now = System.currentTimeMillis()
        val wm = WorkManager.getInstance(context.applicationContext)
        // This mirrors schedule: the formed-waybill pair is dropped so only the exams pair can
        // fire.
        cancelFormed(wm)
        plan(wm, WORK_EXAMS_WARN, NOTIF_EXAMS_WARN, deadline - EXAMS_WARN_LEAD_MS - now, warn, soundOn,
            title = "Осталось 5 минут на осмотры",
            body = "Если не пройти медосмотр и фотоконтроль, путевой лист будет отменён.")
        plan(wm, WORK_EXAMS_END, NOTIF_EXAMS_END, deadline - now, end, soundOn,
            title = "Путевой лист отменён",
            body = "Осмотры не были пройдены вовремя. Чтобы получить путевой лист, начните оформление заново.")
    }

    /**
     * Clears both phases and needs no timestamp, so it works even when no expiry is known.
     */
    fun cancel(context: Context) {
        val wm = WorkManager.getInstance(context.applicationContext)
        cancelFormed(wm)
        cancelExams(wm)
    }

    private fun cancelFormed(wm: WorkManager) {
        wm.cancelUniqueWork(WORK_WARN)
        wm.cancelUniqueWork(WORK_END)
    }

    private fun cancelExams(wm: WorkManager) {
        wm.cancelUniqueWork(WORK_EXAMS_WARN)
        wm.cancelUniqueWork(WORK_EXAMS_END)
    }

    /**
     * A parse failure becomes null instead of an exception, and callers treat null as a signal to
     * do nothing.
     */
    private fun parseOrNull(iso: String): Long? =
        runCatching { Instant.parse(iso).toEpochMilli() }.getOrNull()

    private fun plan(
        wm: WorkManager,
        work: String,
        notifId: Int,
        delayMs: Long,
        enabled: Boolean,
        soundOn: Boolean,
        title: String,
        body: String,
    ) {
        // A disabled setting also cancels a job already queued under that name, so switching a
        // reminder off takes effect on the next reschedule.
        if (!enabled) {
            wm.cancelUniqueWork(work)
            return
        }
        enqueue(wm, work, notifId, delayMs, soundOn, title, body)
    }

    private fun enqueue(
        wm: WorkManager,
        work: String,
        notifId: Int,
        delayMs: Long,
        soundOn: Boolean,
        title: String,
        body: String,
    ) {
        // A delay of zero counts as past too, so a job is never queued to run at once.
        if (delayMs <= 0) {
            // Время уже наступило — отменяем, чтобы не показать напоминание запоздало.
            wm.cancelUniqueWork(work)
            return
        }
        val request = OneTimeWorkRequestBuilder<ExpiryNotificationWorker>()
            .setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
            .setInputData(
                workDataOf(
                    "title" to title,
                    "body" to body,
                    "notif_id" to notifId,
                    "sound" to soundOn,
                ),
            )
            .build()
        // REPLACE cancels a pending request with this name and queues the new one, so calling
        // again with a new expiry moves the reminder instead of stacking a second one.
        wm.enqueueUniqueWork(work, ExistingWorkPolicy.REPLACE, request)
    }
}
