/*
 * Runs the medical exam as one composable driven by the stage state. Connecting binds the front
 * camera preview and a video recorder and starts the microphone meter. After the start button, the
 * device stages in CAPTURE_STAGES each save one preview frame as a photo, and a complaints stage
 * waits for lockProgress. FINISHING stops recording and hands the photos, the video and PCM files
 * and the Finalize flags to submitRecording. Camera or submit errors replace the screen with
 * ProcedureError. cancel stops the recording and passes the files to cleanupRecordingFiles before
 * onCancel, while the header close button calls onIncident instead.
 */
package ru.torreza.blackgroup.greeenway.ui.procedure.med

import android.graphics.Bitmap
import android.view.Surface
import android.view.TextureView
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.launch
import ru.torreza.blackgroup.greeenway.core.logging.AppLog
import ru.torreza.blackgroup.greeenway.core.media.AudioLevelMeter
import ru.torreza.blackgroup.greeenway.ui.components.PrimaryButton
import ru.torreza.blackgroup.greeenway.ui.procedure.MedExamResult
import ru.torreza.blackgroup.greeenway.ui.procedure.ProcedureError
import ru.torreza.blackgroup.greeenway.ui.procedure.ProcedureScaffold
import ru.torreza.blackgroup.greeenway.ui.procedure.ProcedureUploading
import ru.torreza.blackgroup.greeenway.ui.procedure.rememberUploadStalled

/** The device stages: each one freezes a frame of the reading and keeps it as a photo. */
private val CAPTURE_STAGES = mapOf(
    MedStage.ALCOTESTER to CaptureStage("Алкотестер", "Подуйте в алкотестер и покажите его экран камере", "alcotester"),
    MedStage.TONOMETER to CaptureStage("Тонометр", "Измерьте давление и покажите экран тонометра камере", "tonometer"),
    MedStage.THERMOMETER to CaptureStage("Термометр", "Измерьте температуру и покажите термометр камере", "thermometer"),
)

/** Clears the check mark and the frozen frame and moves to the stage after the current one. */
internal fun advanceAfterCheck(
    capturing: MutableState<Boolean>,
    stageCheckVisible: MutableState<Boolean>,
    frozenBitmap: MutableState<Bitmap?>,
    stage: MutableState<MedStage>,
) {
    // capturing is cleared so the next stage's button is enabled again. Example: from ordinal 2
    // the stage becomes ordinal 3; at the last entry the coerce keeps the stage unchanged instead
    // of indexing past the end.
    capturing.value = false
    stageCheckVisible.value = false
    frozenBitmap.value = null
    stage.value = MedStage.entries[(stage.value.ordinal + 1).coerceAtMost(MedStage.entries.lastIndex)]
}

/**
 * Медосмотр: непрерывная видеозапись с фронтальной камеры и звук микрофона, снимки показаний
 * приборов из кадра, жалобы голосом, затем отправка. Оборванная запись — только переснять.
 */
@Composable
fun MedExamScreen(
    onSubmit: suspend (MedExamResult, (Float) -> Unit) -> Result<Unit>,
    onIncident: () -> Unit,
    onDone: () -> Unit,
    onCancel: () -> Unit,
    onRetryExamination: () -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val view = LocalView.current
    val scope = rememberCoroutineScope()

    val stage = remember { mutableStateOf(MedStage.CONNECTING) }
    // Keyed by photoKind, so a second photo of the same device replaces the first. It is a
    // concurrent map because it is written from launched coroutines.
    val capturedPhotos = remember { ConcurrentHashMap<String, File>() }
    val audioMeter = remember { AudioLevelMeter() }
    val recording = remember { mutableStateOf<Recording?>(null) }
    val cameraProvider = remember { mutableStateOf<ProcessCameraProvider?>(null) }
    val videoFile = remember { mutableStateOf<File?>(null) }
    val pcmFile = remember { mutableStateOf<File?>(null) }
    // videoReady and recordingUnusable are set only by the recorder's Finalize event, once the
    // video file is closed.
    val videoReady = remember { mutableStateOf(false) }
    val recordingUnusable = remember { mutableStateOf(false) }
    val frozenBitmap = remember { mutableStateOf<Bitmap?>(null) }
    val capturing = remember { mutableStateOf(false) }
    val stageCheckVisible = remember { mutableStateOf(false) }
    val cameraError = remember { mutableStateOf<String?>(null) }
    val submitError = remember { mutableStateOf<String?>(null) }
    val recordingBroken = remember { mutableStateOf(false) }
    val uploadProgress = remember { mutableStateOf<Float?>(null) }
    val submitAttempt = remember { mutableStateOf(0) }
    // Progress of the complaints stage; the finish button stays disabled until it reaches 1.
    val lockProgress = remember { Animatable(0f) }
    // A single remembered TextureView, so the surface provider below and the frame grabs during
    // capture use the same view across recompositions.
    val textureView = remember { TextureView(context) }

    DisposableEffect(view) {
        view.keepScreenOn = true
        KeepScreenOnDisposable(view)
    }
    DisposableEffect(Unit) { CaptureDisposable(this, audioMeter, recording, cameraProvider) }

    // Connecting: bind the preview and the recorder, then start the video and the microphone.
    LaunchedEffect(Unit) {
        // Any exception while loading the provider, binding, or starting the meter or recorder
        // ends up in cameraError, and stage then stays CONNECTING.
        runCatching {
            val provider = loadCameraProvider(context)
            cameraProvider.value = provider
            val preview = Preview.Builder().build().apply {
                setSurfaceProvider(ContextCompat.getMainExecutor(context)) { request ->
                    val texture = textureView.surfaceTexture
                    // The TextureView may not have its SurfaceTexture yet; in that case the
                    // request is declined rather than left pending.
                    if (texture == null) {
                        request.willNotProvideSurface()
                        return@setSurfaceProvider
                    }
                    // The texture buffer is sized to the resolution CameraX requested, and the
                    // Surface is released once CameraX is done with it.
                    texture.setDefaultBufferSize(request.resolution.width, request.resolution.height)
                    val surface = Surface(texture)
                    request.provideSurface(surface, ContextCompat.getMainExecutor(context)) { surface.release() }
                }
            }
            val recorder = Recorder.Builder().build()
            val videoCapture = VideoCapture.withOutput(recorder)
            // Unbinding first clears use cases bound earlier to this provider, so only this
            // preview and video capture stay bound.
            provider.unbindAll()
            provider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_FRONT_CAMERA, preview, videoCapture)
            val dir = File(context.cacheDir, "exam").apply { mkdirs() }
            // One timestamp names both files, which pairs the .mp4 and .pcm of one exam.
            val stamp = System.currentTimeMillis()
            val video = File(dir, "med_$stamp.mp4").also { videoFile.value = it }
            // pcmFile stays null when the meter fails to start, and submitRecording then receives
            // null.
            pcmFile.value = File(dir, "med_$stamp.pcm").takeIf { audioMeter.start(it) }
            recording.value = recorder.prepareRecording(context, FileOutputOptions.Builder(video).build())
                .start(ContextCompat.getMainExecutor(context)) { event ->
                    if (event is VideoRecordEvent.Finalize) {
                        // hasError marks the file unusable, and videoReady is set either way.
                        recordingUnusable.value = event.hasError()
                        videoReady.value = true
                    }
                }
        }.onSuccess {
            stage.value = MedStage.READY
        }.onFailure {
            AppLog.error("ДМО: камера недоступна: ${it.message}")
            cameraError.value = "Камера недоступна. Проверьте разрешение на камеру и попробуйте снова."
        }
    }

    // Used from the camera error screen and from the submit error screen. Any exception from stop
    // is ignored, so cleanup and onCancel still run.
    val cancel: () -> Unit = {
        scope.launch {
            runCatching { recording.value?.stop() }
            cleanupRecordingFiles(audioMeter, capturedPhotos, videoFile.value, pcmFile.value)
            onCancel()
        }
    }

    // A camera error stops composition here, so none of the exam UI is shown; retry goes to
    // onRetryExamination.
    cameraError.value?.let {
        ProcedureError(it, cancel, onRetryExamination)
        return
    }

    if (stage.value == MedStage.FINISHING) {
        val stalled = rememberUploadStalled(uploadProgress.value, submitAttempt.value)
        // Keyed on submitAttempt: incrementing it from the retry button relaunches this block, and
        // it also resets the stall timer.
        LaunchedEffect(submitAttempt.value) {
            // recording is cleared after stop, so a retry finds no recording to stop again.
            runCatching { recording.value?.stop() }
            recording.value = null
            audioMeter.stop()
            submitRecording(onSubmit, capturedPhotos, submitError, recordingBroken, uploadProgress, videoReady,
                videoFile, recordingUnusable, pcmFile, onDone)
        }
        val error = submitError.value
        if (error == null) {
            ProcedureUploading(
                progress = uploadProgress.value,
                title = "Отправляем медосмотр…",
                detail = "Идёт загрузка записи. Можно свернуть приложение — отправка продолжится в фоне.",
                stalled = stalled,
            )
        } else {
            // A broken recording can't be sent again: the exam is taken anew.
            ProcedureError(error, cancel, if (recordingBroken.value) onRetryExamination else ({ submitAttempt.value += 1 }))
        }
        return
    }

    ProcedureScaffold("Медосмотр", onClose = onIncident) {
        Column(
            Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(Modifier.fillMaxWidth().aspectRatio(3f / 4f).clip(RoundedCornerShape(20.dp)), contentAlignment = Alignment.Center) {
                AndroidView({ textureView }, Modifier.matchParentSize())
                // The captured frame is drawn over the live preview until it is cleared.
                if (frozenBitmap.value != null) ComposableSingletonsMedExamScreen.frozenPhoto(frozenBitmap.value)
                if (stageCheckVisible.value) {
                    Icon(Icons.Rounded.CheckCircle, contentDescription = "Снято", tint = MaterialTheme.colorScheme.primary)
                }
                if (stage.value == MedStage.CONNECTING) CircularProgressIndicator()
            }
            // This is null for every stage without a device photo, which falls through to the when
            // below. Any stage there other than CONNECTING and READY is titled as complaints.
            val capture = CAPTURE_STAGES[stage.value]
            val title = capture?.title ?: when (stage.value) {
                MedStage.CONNECTING -> "Подключаем камеру…"
                MedStage.READY -> "Запись идёт"
                else -> "Жалобы на здоровье"
            }
            AnimatedContent(title, label = "stageTitle", content = ComposableSingletonsMedExamScreen.stageTitle)
            val action: StageAction? = when {
                capture != null -> {
                    Text(capture.hint, fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    StageAction("Сфотографировать показания") {
                        // Guards against a second tap while a capture is running; the button is
                        // also disabled during that time.
                        if (capturing.value) return@StageAction
                        capturing.value = true
                        scope.launch {
                            // textureView.bitmap copies the frame currently shown, and it is null
                            // if the view has nothing to copy.
                            val frame = textureView.bitmap
                            val file = File(context.cacheDir, "exam/${capture.photoKind}_${System.currentTimeMillis()}.jpg")
                            // On a missing frame or a failed save, capturing is reset so the user
                            // can try again, and the stage does not change.
                            if (frame != null && saveFrame(file, frame)) {
                                capturedPhotos[capture.photoKind] = file
                                frozenBitmap.value = frame
                                stageCheckVisible.value = true
                                stageCheckAdvance(capturing, stageCheckVisible, frozenBitmap, stage)
                            } else {
                                capturing.value = false
                            }
                        }
                        Unit
                    }
                }
                stage.value == MedStage.READY -> {
                    Text("Держите лицо в кадре до конца осмотра.", fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    StageAction("Начать") { stage.value = MedStage.ALCOTESTER }
                }
                stage.value == MedStage.COMPLAINTS -> {
                    Text("Скажите вслух, есть ли жалобы на самочувствие.", fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    // The meter level is read during composition, so each new level value redraws
                    // the equalizer.
                    VoiceEqualizer(audioMeter.level.floatValue, Modifier.fillMaxWidth(0.5f).height(40.dp))
                    // Launched once on entering this stage; leaving the stage cancels the
                    // animation.
                    LaunchedEffect(Unit) { animateLockProgress(lockProgress) }
                    LinearProgressIndicator({ lockProgress.value }, Modifier.fillMaxWidth())
                    // The click handler checks lockProgress again, on top of the button's enabled
                    // flag.
                    StageAction("Завершить осмотр") { if (lockProgress.value >= 1f) stage.value = MedStage.FINISHING }
                }
                else -> null
            }
            // Disabled while a capture is in progress, and during complaints until lockProgress
            // reaches 1.
            action?.let {
                PrimaryButton(
                    it.label,
                    it.onClick,
                    enabled = !capturing.value && (stage.value != MedStage.COMPLAINTS || lockProgress.value >= 1f),
                )
            }
        }
    }
}
