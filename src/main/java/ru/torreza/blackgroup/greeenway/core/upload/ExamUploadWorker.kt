/*
 * Uploads a staged exam folder in the background through AuthRepository.uploadStagedExam, with the
 * folder path coming from the work input. Before uploading, it checks that the folder and its meta
 * file exist and promotes itself to a foreground service with an indeterminate notification.
 * During the upload it publishes the phase and percentage as work progress and updates the same
 * notification in place. Codes in TERMINAL_CODES delete the folder and fail with a message. Other
 * API errors and network errors retry until MAX_ATTEMPTS is reached.
 */
package ru.torreza.blackgroup.greeenway.core.upload

import dagger.hilt.components.SingletonComponent
import dagger.hilt.InstallIn
import dagger.hilt.EntryPoint
import android.app.Notification
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import dagger.hilt.android.EntryPointAccessors
import java.io.File
import ru.torreza.blackgroup.greeenway.R
import ru.torreza.blackgroup.greeenway.core.notifications.NotificationChannels
import ru.torreza.blackgroup.greeenway.data.remote.ApiException
import ru.torreza.blackgroup.greeenway.data.remote.NetworkException
import ru.torreza.blackgroup.greeenway.data.repository.AuthRepository

/**
 * Доставляет данные осмотра на backend в фоне ([getForegroundInfo] поднимает foreground-service с
 * уведомлением «Отправка осмотра»).
 *
 * Здесь — только отправка ([AuthRepository.uploadStagedExam] по папке) с повтором до [MAX_ATTEMPTS] попыток.
 *
 * Прогресс публикуется в [setProgressAsync] и в обновляемое уведомление.
 */
class ExamUploadWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    /**
     * Hilt entry point that gives the worker the singleton AuthRepository, since the worker is
     * built with only a context and params.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface Deps {
        fun authRepository(): AuthRepository
    }

    /**
     * Supplies an indeterminate bar at 0% whenever WorkManager asks for foreground info, using the
     * same notification id that doWork later updates.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo = foregroundInfo(0, indeterminate = true)

    override suspend fun doWork(): Result {
        // A missing path fails with no error data, so an observer reading KEY_ERROR gets null.
        val dirPath = inputData.getString(KEY_DIR) ?: return Result.failure()
        val dir = File(dirPath)
        if (!dir.exists() || !File(dir, EXAM_META_FILE).exists()) {
            return Result.failure(errorData("Данные осмотра не найдены. Пройдите осмотр заново."))
        }

        // Поднимаем foreground с индетерминатным уведомлением; ошибка здесь не прерывает отправку.
        runCatching { setForeground(foregroundInfo(0, indeterminate = true)) }

        val auth = EntryPointAccessors.fromApplication(applicationContext, Deps::class.java)
            .authRepository()
        return try {
            // onProgress receives a fraction: for example, p = 0.375 gives 37, and values outside
            // 0..1 are clamped to 0 or 100.
            auth.uploadStagedExam(
                dir = dir,
                onPreparing = {
                    setProgressAsync(workDataOf(KEY_PHASE to PHASE_PREPARING))
                },
                onProgress = { p ->
                    val pct = (p * 100f).toInt().coerceIn(0, 100)
                    setProgressAsync(workDataOf(KEY_PHASE to PHASE_UPLOADING, KEY_PROGRESS to pct))
                    notifyProgress(pct)
                },
            )
            // The folder is removed only after success, so each retry resends the same staged
            // files.
            dir.deleteRecursively()
            Result.success()
        } catch (e: ApiException) {
            when {
                e.code in TERMINAL_CODES -> {
                    // Повтор бессмыслен — чистим стадию и отдаём ошибку.
                    dir.deleteRecursively()
                    Result.failure(errorData(examErrorMessage(e)))
                }
                // runAttemptCount starts at 0, so counts 0 to 18 retry and the 20th run (count 19)
                // fails. The folder is kept on that final failure.
                runAttemptCount + 1 < MAX_ATTEMPTS -> Result.retry() // остальные коды — повторяем
                else -> Result.failure(errorData(examErrorMessage(e)))
            }
        } catch (e: NetworkException) {
            // Uses the same attempt limit as API errors, and the folder is also kept once the
            // attempts run out.
            if (runAttemptCount + 1 < MAX_ATTEMPTS) Result.retry()
            else Result.failure(errorData("Нет соединения. Проверьте интернет и попробуйте снова."))
        } finally {
            // Runs after success, failure and retry alike, so the ongoing notification does not
            // linger between attempts.
            dismissNotification()
        }
    }

    private fun dismissNotification() {
        runCatching { NotificationManagerCompat.from(applicationContext).cancel(NOTIF_ID) }
    }

    /**
     * 404 is replaced by a fixed hint, while every other code, 409 included, shows the server's
     * userMessage.
     */
    private fun examErrorMessage(e: ApiException): String = when (e.code) {
        404 -> "Осмотр не найден. Обновите путевой лист."
        409 -> e.userMessage
        else -> e.userMessage
    }

    /**
     * Reuses NOTIF_ID, so each call replaces the foreground notification's content instead of
     * adding a new one.
     */
    private fun notifyProgress(pct: Int) {
        val mgr = NotificationManagerCompat.from(applicationContext)
        // Уведомления выключены — пропускаем (прогресс всё равно публикуется через setProgressAsync).
        if (!mgr.areNotificationsEnabled()) return
        runCatching { mgr.notify(NOTIF_ID, buildNotification(pct, indeterminate = false)) }
    }

    /**
     * From Android 14 onward, a data-sync service type is passed, and older versions use the
     * constructor without a type.
     */
    private fun foregroundInfo(pct: Int, indeterminate: Boolean): ForegroundInfo {
        val notification = buildNotification(pct, indeterminate)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ForegroundInfo(NOTIF_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            ForegroundInfo(NOTIF_ID, notification)
        }
    }

    /**
     * Creates the channel before building, because a notification posted to a missing channel on
     * Android 8+ is not shown. Silent and ongoing keeps frequent progress updates from alerting
     * the user or being swiped away.
     */
    private fun buildNotification(pct: Int, indeterminate: Boolean): Notification {
        NotificationChannels.ensure(applicationContext)
        return NotificationCompat.Builder(applicationContext, NotificationChannels.EXAM_UPLOAD)
            .setSmallIcon(R.drawable.ic_stat_greenway)
            .setContentTitle("Отправка осмотра")
            .setContentText("Загружаем данные на сервер…")
            .setProgress(100, pct, indeterminate)
            .setOngoing(true)
            .setSilent(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }

    private fun errorData(message: String): Data = workDataOf(KEY_ERROR to message)

    companion object {
        // Shared keys for input, progress and error data, read by the code that enqueues and
        // observes this work.
        const val KEY_DIR = "staging_dir"
        const val KEY_PHASE = "phase"
        const val KEY_PROGRESS = "progress"
        const val PHASE_PREPARING = "preparing"
        const val PHASE_UPLOADING = "uploading"
        const val KEY_ERROR = "error"

        private const val NOTIF_ID = 4301
        // Counts every run, including the first.
        private const val MAX_ATTEMPTS = 20

        // Коды, при которых повтор запроса бессмыслен.
        private val TERMINAL_CODES = setOf(0, 400, 403, 404, 409, 422)
    }
}
