package ru.torreza.blackgroup.greeenway.ui.main2

import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import ru.torreza.blackgroup.greeenway.core.haptic.hapticTap

/**
 * Handles quick tap → [onOpenPersonal].
 * When [devEnabled], holding for 500 ms plays a rising vibration ramp and, 1 s later, calls [onOpenDev].
 * Releasing the finger earlier cancels the pending ramp and [onOpenDev] and stops the vibration.
 *
 * [onLongPress] does nothing; the hold is handled in [onPress].
 */
internal class TapHandler(
    private val devEnabled: Boolean,
    private val view: View,
    private val vibrator: Vibrator?,
    private val scope: CoroutineScope,
    private val onOpenPersonal: () -> Unit,
    private val onOpenDev: () -> Unit,
) {
    /**
     * Without dev mode, onPress returns at once, so taps still reach onOpenPersonal.
     */
    suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onLongPress = { /* controlled via onPress below */ },
            onPress = {
                if (!devEnabled) return@detectTapGestures
                val job = scope.launch {
                    delay(500)
                    // Ten 100 ms steps make a 1 s ramp, which ends as the delay below runs out.
                    val timings = LongArray(10) { 100L }
                    // Linear ramp from 1 to 255, e.g. i=0 gives 1 and i=9 gives 1+254 = 255;
                    // amplitude 0 would mean silence.
                    val amplitudes = IntArray(10) { i ->
                        (1 + i * 254f / 9).toInt().coerceIn(1, 255)
                    }
                    // Repeat index -1 plays the waveform once; with no vibrator the hold still
                    // opens the dev screen.
                    vibrator?.vibrate(
                        VibrationEffect.createWaveform(timings, amplitudes, -1)
                    )
                    delay(1_000)
                    // Fires 1.5 s after the press only if the finger is still down, since release
                    // cancels this job.
                    onOpenDev()
                }
                tryAwaitRelease()
                job.cancel()          // finger lifted: stop the ramp and the pending onOpenDev
                vibrator?.cancel()
            },
            onTap = {
                view.hapticTap()
                onOpenPersonal()
            },
        )
    }
}
