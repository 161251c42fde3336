/*
 * Runs an inspection procedure that shows a medical exam screen, a technical exam screen, or the
 * medical one followed by the technical one, depending on the mode. The current step is saved
 * across Activity recreation. A retry counter keys the medical screen, so bumping it discards that
 * screen's state. The system back gesture, an incident on the medical screen and closing the
 * technical screen all raise one flag, which opens a confirmation dialog instead of leaving.
 */
package ru.torreza.blackgroup.greeenway.ui.procedure

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import ru.torreza.blackgroup.greeenway.data.remote.dto.MileagePolicyDto
import ru.torreza.blackgroup.greeenway.ui.components.AppDialog
import ru.torreza.blackgroup.greeenway.ui.procedure.med.MedExamScreen
import ru.torreza.blackgroup.greeenway.ui.procedure.tech.TechExamScreen

/**
 * MED is the starting step for FULL and MED_ONLY, TECH only for TECH_ONLY.
 */
private enum class ProcedureStep { MED, TECH }

/**
 * Хост процедуры: медосмотр и/или техосмотр в зависимости от [mode].
 *
 * • (a) Системный Back перехвачен (BackHandler) — вместо выхода показывается
 *   диалог подтверждения прерывания процедуры.
 * • (b) Шаг процедуры переживает пересоздание Activity
 *   ([rememberSaveable]); [key] на шаге медосмотра сбрасывает его состояние повтором.
 * • (c) Fade-переход между шагами [AnimatedContent].
 */
@Composable
fun ProcedureHost(
    onSubmitMed: suspend (MedExamResult, (Float) -> Unit) -> Result<Unit>,
    onSubmitTech: suspend (TechExamResult, (Float) -> Unit) -> Result<Unit>,
    onComplete: () -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
    mode: ProcedureMode = ProcedureMode.FULL,
    mileagePolicy: MileagePolicyDto? = null,
) {
    // The initializer reads mode only on first composition, so a later change of mode does not
    // move the current step.
    var step by rememberSaveable {
        mutableStateOf(
            if (mode == ProcedureMode.TECH_ONLY) ProcedureStep.TECH else ProcedureStep.MED,
        )
    }
    // Plain remember resets this to 0 after recreation, which is harmless because only a change of
    // its value matters to key.
    var retry by remember { mutableStateOf(0) }
    var confirmCancel by remember { mutableStateOf(false) }

    // Системный Back/жест не уводят из процедуры — показываем подтверждение.
    BackHandler { confirmCancel = true }

    // Targets are step values, so the fade (250 ms in, 200 ms out) runs only when step changes.
    AnimatedContent(
        targetState = step,
        modifier = modifier.fillMaxSize(),
        transitionSpec = { fadeIn(tween(250)) togetherWith fadeOut(tween(200)) },
        label = "procedureStep",
    ) { s ->
        when (s) {
            // When retry goes from 0 to 1 the key changes, so everything MedExamScreen remembered
            // is dropped and it starts fresh.
            ProcedureStep.MED -> key(retry) {
                MedExamScreen(
                    onSubmit = onSubmitMed,
                    onIncident = { confirmCancel = true },
                    onDone = {
                        if (mode == ProcedureMode.FULL) step = ProcedureStep.TECH else onComplete()
                    },
                    onCancel = onCancel,
                    onRetryExamination = { retry++ },
                )
            }
            // In FULL mode this follows a finished medical step, and its onDone ends the whole
            // procedure.
            ProcedureStep.TECH -> TechExamScreen(
                mileagePolicy = mileagePolicy,
                onSubmit = onSubmitTech,
                onClose = { confirmCancel = true },
                onDone = onComplete,
            )
        }
    }

    // Dismissing clears the flag, while confirming calls onCancel and leaves the flag set.
    if (confirmCancel) {
        AppDialog(
            title = "Прервать процедуру?",
            message = "Прогресс осмотра не сохранится — придётся начать заново.",
            confirmText = "Прервать",
            onConfirm = onCancel,
            onDismissRequest = { confirmCancel = false },
            dismissText = "Продолжить",
            destructive = true,
        )
    }
}
