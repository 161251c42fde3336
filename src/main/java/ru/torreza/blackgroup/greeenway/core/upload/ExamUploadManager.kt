/*
 * Runs the upload of one exam's staging directory as a WorkManager one-time job and lets a
 * suspending caller wait for its outcome. enqueueAndAwait builds the request, replaces any job
 * with the same unique name, and follows that request's state. While it follows the state, it
 * forwards upload-phase progress, and once the job finishes it maps the final state to a Result.
 * cancelAndAwait cancels under the same unique name and waits, for a bounded time, until every job
 * under that name has finished.
 */
package ru.torreza.blackgroup.greeenway.core.upload

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach

@Singleton
class ExamUploadManager @Inject constructor(
    @ApplicationContext context: Context,
) {
    /**
     * Obtained once from the application context and shared by both operations through the
     * singleton scope.
     */
    private val workManager = WorkManager.getInstance(context)

    /**
     * Ставит unique upload-job на [examId] и ждёт его завершения, наблюдая за состоянием
     * через WorkManager Flow. Прогресс подаётся наружу через [onProgress] (0f–1f).
     */
    suspend fun enqueueAndAwait(
        examId: String,
        stagingDir: File,
        onProgress: (Float) -> Unit,
    ): Result<Unit> {
        // The job runs only while a network is connected, and retries back off exponentially from
        // 10 seconds. The input data carries only the staging directory's absolute path.
        val request = OneTimeWorkRequestBuilder<ExamUploadWorker>()
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .setBackoffCriteria(
                BackoffPolicy.EXPONENTIAL,
                10L,
                TimeUnit.SECONDS,
            )
            .setInputData(
                workDataOf(ExamUploadWorker.KEY_DIR to stagingDir.absolutePath)
            )
            .addTag(TAG)
            .build()

        val name = uniqueName(examId)
        // REPLACE cancels any pending or running job for the same exam, so a repeated call
        // restarts the upload rather than joining it.
        workManager.enqueueUniqueWork(name, ExistingWorkPolicy.REPLACE, request)

        // The flow is watched by request id, not by name, so a replaced older job's states never
        // reach this caller.
        val final = workManager
            .getWorkInfoByIdFlow(request.id)
            .filterNotNull()
            .onEach { info ->
                if (info.state == WorkInfo.State.RUNNING &&
                    info.progress.getString(ExamUploadWorker.KEY_PHASE) ==
                    ExamUploadWorker.PHASE_UPLOADING
                ) {
                    // The worker reports an integer percentage, so 45 becomes 0.45f. A missing key
                    // yields 0.
                    onProgress(
                        info.progress.getInt(ExamUploadWorker.KEY_PROGRESS, 0) / 100f
                    )
                }
            }
            .first { it.state.isFinished }

        // FAILED and CANCELLED both become failures, carrying the worker's error text or else the
        // fallback message.
        return when (final.state) {
            WorkInfo.State.SUCCEEDED -> Result.success(Unit)
            else -> Result.failure(
                Exception(
                    final.outputData.getString(ExamUploadWorker.KEY_ERROR)
                        ?: "Нет соединения. Проверьте интернет и попробуйте снова."
                )
            )
        }
    }

    /**
     * Отменяет upload-job и дожидается, пока все его WorkInfo завершатся, затем выдерживает
     * короткую паузу. Ожидание ограничено [CANCEL_TIMEOUT_MS].
     */
    suspend fun cancelAndAwait(examId: String) {
        val name = uniqueName(examId)
        workManager.cancelUniqueWork(name)
        // If the jobs are still unfinished after 5 seconds, the timeout yields null and the
        // function returns without the grace delay.
        withTimeoutOrNull(CANCEL_TIMEOUT_MS) {
            workManager
                .getWorkInfosForUniqueWorkFlow(name)
                .first { infos -> infos.all { it.state.isFinished } }
            delay(CANCEL_GRACE_MS)
        }
    }

    /**
     * Enqueue and cancel must build the same name to address the same job.
     */
    private fun uniqueName(examId: String) = "exam_upload_$examId"

    companion object {
        private const val TAG = "exam_upload"
        private const val CANCEL_TIMEOUT_MS = 5_000L
        private const val CANCEL_GRACE_MS = 300L
    }
}
