package ru.torreza.blackgroup.greeenway.ui.update

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import ru.torreza.blackgroup.greeenway.data.remote.dto.AppVersionDto
import ru.torreza.blackgroup.greeenway.ui.components.BrandLogo
import ru.torreza.blackgroup.greeenway.ui.components.PrimaryButton

/** Обновление: скачать APK, разрешить установку, установить; необязательное можно отложить. */
@Composable
fun UpdateScreen(
    version: AppVersionDto,
    required: Boolean,
    onSkip: () -> Unit,
    onBackToWaybill: (() -> Unit)?,
    viewModel: UpdateViewModel = hiltViewModel(),
) {
    LaunchedEffect(version.versionCode) { viewModel.prepare(version) }
    // Вернувшись из настроек установки, проверяем разрешение ещё раз.
    val lifecycleOwner = LocalLifecycleOwner.current
    val recheck = remember(viewModel) { RecheckPermissionAction(viewModel) }
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) recheck() }
        lifecycleOwner.lifecycle.addObserver(observer)
        OnDisposeEffect(lifecycleOwner, observer)
    }
    val download = remember(viewModel) { DownloadAction(viewModel) }
    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .systemBarsPadding()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (onBackToWaybill != null) {
            IconButton(onClick = onBackToWaybill, modifier = Modifier.align(Alignment.Start)) {
                ComposableSingletonsUpdateScreenKt.backIcon()
            }
        }
        Spacer(Modifier.height(32.dp))
        BrandLogo()
        Spacer(Modifier.height(32.dp))
        Text(
            if (required) "Нужно обновить приложение" else "Доступно обновление",
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onBackground,
        )
        Spacer(Modifier.height(8.dp))
        Text("Версия ${version.versionName}", fontSize = 15.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        version.notes?.let {
            Spacer(Modifier.height(12.dp))
            Text(it, fontSize = 15.sp, color = MaterialTheme.colorScheme.onSurface)
        }
        Spacer(Modifier.height(32.dp))
        when (val phase = viewModel.phase) {
            UpdatePhase.Preparing -> CircularProgressIndicator()
            UpdatePhase.Available -> PrimaryButton("Скачать обновление", download)
            is UpdatePhase.Downloading -> {
                Text("Скачиваем… ${(phase.progress * 100).toInt()}%", color = MaterialTheme.colorScheme.onSurface)
                Spacer(Modifier.height(12.dp))
                LinearProgressIndicator(progress = { phase.progress }, modifier = Modifier.fillMaxWidth())
            }
            is UpdatePhase.NeedPermission -> {
                Text(
                    "Разрешите установку приложений из этого источника.",
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Spacer(Modifier.height(16.dp))
                PrimaryButton("Открыть настройки", OpenInstallSettingsAction(viewModel))
                OutlinedButton(onClick = recheck, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsUpdateScreenKt.permissionGrantedButtonContent)
            }
            is UpdatePhase.ReadyToInstall -> PrimaryButton("Установить", InstallAction(viewModel))
            is UpdatePhase.Failed -> {
                Text(phase.message, color = MaterialTheme.colorScheme.error)
                Spacer(Modifier.height(16.dp))
                PrimaryButton("Повторить", download)
            }
        }
        if (!required) {
            Spacer(Modifier.height(8.dp))
            TextButton(onClick = onSkip, content = ComposableSingletonsUpdateScreenKt.laterButtonContent)
        }
    }
}
