/*
 * Waits 250 ms after a stage check, then calls advanceAfterCheck with the same four state holders
 * to move on.
 */
package ru.torreza.blackgroup.greeenway.ui.procedure.med

import android.graphics.Bitmap

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

internal suspend fun stageCheckAdvance(
    capturing: MutableState<Boolean>,
    stageCheckVisible: MutableState<Boolean>,
    frozenBitmap: MutableState<Bitmap?>,
    stage: MutableState<MedStage>
) {
    delay(250)
    advanceAfterCheck(capturing, stageCheckVisible, frozenBitmap, stage)
}
