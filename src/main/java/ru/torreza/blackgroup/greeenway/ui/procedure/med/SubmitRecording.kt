/*
 * Submits a finished recording. It resets the error and progress state, then polls until the video
 * is marked ready. It rejects a missing or unusable recording; otherwise it builds a MedExamResult
 * and passes it to onSubmit. The upload callback writes progress into uploadProgress. On success
 * the temporary files are deleted before onDone runs; on failure the error message is shown.
 */
package ru.torreza.blackgroup.greeenway.ui.procedure.med

import androidx.compose.runtime.MutableState

import java.io.File
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.delay

import ru.torreza.blackgroup.greeenway.core.logging.AppLog
import ru.torreza.blackgroup.greeenway.core.media.AudioLevelMeter
import ru.torreza.blackgroup.greeenway.ui.procedure.MedExamResult

/** Ждёт финализации записи, проверяет пригодность, вызывает [onSubmit] и чистит файлы после успеха. */
internal suspend fun submitRecording(
    onSubmit: suspend (MedExamResult, (Float) -> Unit) -> Result<Unit>,
    capturedPhotos: ConcurrentHashMap<String, File>,
    submitError: MutableState<String?>,
    recordingBroken: MutableState<Boolean>,
    uploadProgress: MutableState<Float?>,
    videoReady: MutableState<Boolean>,
    videoFile: MutableState<File?>,
    recordingUnusable: MutableState<Boolean>,
    pcmFile: MutableState<File?>,
    onDone: () -> Unit
) {
    // Reset on every attempt so that a retry does not show the previous error, the broken flag or
    // stale progress.
    submitError.value = null
    recordingBroken.value = false
    uploadProgress.value = null
    // Дождаться финализации записи (не дольше 120 шагов по 100 мс).
    var waited = 0
    // At most about 12 s in total (120 × 100 ms). If the video is still not ready, the check below
    // rejects it.
    while (!videoReady.value && waited < 120) {
        delay(100)
        waited++
    }
    val file = videoFile.value
    // Отправляем ТОЛЬКО при полностью пригодной записи. Если сеанс оборвался
    // (recordingUnusable) или файла нет — запись не отправляется, отправка
    // блокируется, нужен перезапуск осмотра.
    if (file == null || !videoReady.value || recordingUnusable.value) {
        // Flags the recording as unsendable and returns without ever calling onSubmit.
        recordingBroken.value = true
        submitError.value =
            "\u0417\u0430\u043f\u0438\u0441\u044c \u043f\u0440\u0435\u0440\u0432\u0430\u043b\u0430\u0441\u044c, \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0435\u0451 \u043d\u0435\u043b\u044c\u0437\u044f. \u041d\u0443\u0436\u043d\u043e \u043f\u0440\u043e\u0439\u0442\u0438 \u043e\u0441\u043c\u043e\u0442\u0440 \u0437\u0430\u043d\u043e\u0432\u043e."
        AppLog.error("\u0414\u041c\u041e: \u0437\u0430\u043f\u0438\u0441\u044c \u043d\u0435\u043f\u0440\u0438\u0433\u043e\u0434\u043d\u0430 (ready=${videoReady.value}, unusable=${recordingUnusable.value})")
        return
    }
    // toMap copies the photos, so later changes to capturedPhotos do not alter what is submitted.
    val result = MedExamResult(
        video = file,
        audioPcm = pcmFile.value,
        sampleRate = AudioLevelMeter.SAMPLE_RATE,
        photos = capturedPhotos.toMap(),
        complaints = null
    )
    onSubmit(result) { uploadProgress.value = it }.onSuccess {
        // Deletion errors are swallowed, so a cleanup failure cannot stop onDone after a
        // successful submit.
        runCatching {
            videoFile.value?.delete()
            pcmFile.value?.delete()
            capturedPhotos.values.forEach { f -> f.delete() }
        }
        onDone()
    }.onFailure { submitError.value = it.message ?: "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0434\u0430\u043d\u043d\u044b\u0435. \u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442." }
}
