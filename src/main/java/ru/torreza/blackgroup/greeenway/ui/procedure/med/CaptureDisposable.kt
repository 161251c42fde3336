/*
 * Works as the cleanup result of a Compose disposable effect, releasing the recording, audio meter
 * and camera binding held in shared state when the effect is disposed.
 */
package ru.torreza.blackgroup.greeenway.ui.procedure.med

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.Recording
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import ru.torreza.blackgroup.greeenway.core.media.AudioLevelMeter

/** Освобождает камеру, запись и индикатор голоса при уходе с экрана. */
internal class CaptureDisposable(
    private val disposableEffectScope: DisposableEffectScope,
    private val audioMeter: AudioLevelMeter,
    private val recordingState: MutableState<Recording?>,
    private val cameraProviderState: MutableState<ProcessCameraProvider?>,
) : DisposableEffectResult {
    override fun dispose() {
        // runCatching keeps a failing stop from skipping the two releases below.
        runCatching { recordingState.value?.stop() }
        audioMeter.stop()
        // Skipped when no provider has been stored.
        cameraProviderState.value?.unbindAll()
    }
}
