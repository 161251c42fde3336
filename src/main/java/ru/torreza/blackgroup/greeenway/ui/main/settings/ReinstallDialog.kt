/*
 * Shows the reinstall flow as a dialog driven by ReinstallViewModel.phase. Each phase maps to one
 * message and at most one button, and both the button's label and its action come from the same
 * when.
 */
package ru.torreza.blackgroup.greeenway.ui.main.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import ru.torreza.blackgroup.greeenway.ui.components.AppDialog
import ru.torreza.blackgroup.greeenway.ui.components.AppDialogMessage
import ru.torreza.blackgroup.greeenway.ui.components.PrimaryButton
import ru.torreza.blackgroup.greeenway.ui.update.OnDisposeEffect

/** Переустановка текущей версии: проверка, скачивание, разрешение, установка. */
@Composable
fun ReinstallDialog(model: ReinstallViewModel, onDismiss: () -> Unit) {
    // Вернувшись из настроек установки, проверяем разрешение ещё раз.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so the observer is registered again if the owner changes. The
    // block must end in a DisposableEffectResult, which OnDisposeEffect supplies.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) model.recheckPermission()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        OnDisposeEffect(lifecycleOwner, observer)
    }
    val phase = model.phase
    // The when is used as an expression over the phase type, so it must stay exhaustive. A new
    // phase needs its own message here and, optionally, its own button.
    val (message, action) = when (phase) {
        ReinstallPhase.Idle, ReinstallPhase.Checking -> "Проверяем актуальную версию…" to null
        is ReinstallPhase.Confirm -> "Скачать и заново установить версию ${phase.version.versionName}?" to ("Скачать" to model::download)
        ReinstallPhase.NothingPublished -> "Опубликованной версии пока нет." to null
        is ReinstallPhase.NewerInstalled -> "Установлена более новая версия, чем ${phase.version.versionName}." to null
        is ReinstallPhase.Downloading -> "Скачиваем… ${(phase.progress * 100).toInt()}%" to null
        is ReinstallPhase.Ready -> "Файл готов к установке." to ("Установить" to model::install)
        is ReinstallPhase.NeedPermission -> "Разрешите установку приложений из этого источника." to ("Открыть настройки" to model::openInstallSettings)
        is ReinstallPhase.Failed -> phase.message to ("Повторить" to model::retry)
    }
    // A phase without an action passes null for buttons rather than an empty lambda.
    AppDialog(
        onDismissRequest = onDismiss,
        title = "Переустановка",
        busy = phase is ReinstallPhase.Downloading,
        buttons = action?.let { (label, run) -> { PrimaryButton(label, run) } },
    ) {
        AppDialogMessage(message)
        // progress is a 0..1 fraction: 0.427 shows "42%" in the text, because toInt truncates, and
        // the bar fills the same share.
        if (phase is ReinstallPhase.Downloading) {
            LinearProgressIndicator(progress = { phase.progress }, modifier = Modifier.fillMaxWidth())
        }
    }
}
