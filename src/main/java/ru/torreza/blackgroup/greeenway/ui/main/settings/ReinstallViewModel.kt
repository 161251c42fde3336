/*
 * Drives a flow that fetches the newest published build from the server and installs it even when
 * its version code equals the installed one. The observable phase moves from Checking through
 * Confirm, Downloading and then Ready or NeedPermission, with Failed reachable from either the
 * check or the download. The job field tracks the running coroutine, and start, download and close
 * cancel the previous one before replacing it.
 */
package ru.torreza.blackgroup.greeenway.ui.main.settings

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.torreza.blackgroup.greeenway.BuildConfig
import ru.torreza.blackgroup.greeenway.core.logging.AppLog
import ru.torreza.blackgroup.greeenway.core.update.ApkDownloader
import ru.torreza.blackgroup.greeenway.core.update.ApkInstaller
import ru.torreza.blackgroup.greeenway.data.remote.dto.AppVersionDto
import ru.torreza.blackgroup.greeenway.data.repository.AuthRepository

// Режим "переустановка": скачать и запустить установку самой последней версии, даже если она не
// новее установленной.
@HiltViewModel
class ReinstallViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: AuthRepository,
    private val downloader: ApkDownloader,
) : ViewModel() {

    /**
     * Compose-observable state that only this class writes, including from the download progress
     * callback.
     */
    var phase by mutableStateOf<ReinstallPhase>(ReinstallPhase.Idle)
        private set

    private var job: Job? = null

    fun start() {
        job?.cancel()
        phase = ReinstallPhase.Checking
        job = viewModelScope.launch {
            // Берём актуальную версию с сервера — это и есть "самый последний билд".
            val response = repository.checkAppUpdate(BuildConfig.VERSION_CODE)
            val latest = response?.latest
            // Order matters: a null response means the check failed, and a null latest means
            // nothing is published. With installed code 120, latest 118 gives NewerInstalled,
            // while latest 120 or 121 gives Confirm.
            phase = when {
                response == null ->
                    ReinstallPhase.Failed("Не удалось узнать актуальную версию. Проверьте интернет и попробуйте ещё раз.", null)
                latest == null -> ReinstallPhase.NothingPublished
                // Самый свежий билд на сервере всё равно старше установленного — переустанавливать
                // нечего, иначе это был бы откат. Показываем понятное сообщение вместо установки.
                latest.versionCode < BuildConfig.VERSION_CODE -> ReinstallPhase.NewerInstalled(latest)
                else -> ReinstallPhase.Confirm(latest)
            }
        }
    }

    // Пользователь подтвердил переустановку последнего билда — грузим его.
    fun download() {
        // A download can start only from Confirm or from a Failed that carries a version. A Failed
        // from the version check has a null version, so the call returns without changing
        // anything.
        val version = when (val p = phase) {
            is ReinstallPhase.Confirm -> p.version
            is ReinstallPhase.Failed -> p.version   // повтор после ошибки скачивания
            else -> null
        } ?: return
        job?.cancel()
        AppLog.ui("переустановка: загрузка ${version.versionName}")
        job = viewModelScope.launch {
            phase = ReinstallPhase.Downloading(version, 0f)
            // Each progress fraction replaces the phase with a new Downloading value, so the UI
            // sees every update.
            downloader.download(version) { fraction -> phase = ReinstallPhase.Downloading(version, fraction) }
                .onSuccess { file ->
                    phase = afterDownload(version, file)
                }
                .onFailure { e ->
                    phase = ReinstallPhase.Failed(
                        e.message ?: "Не удалось скачать приложение. Проверьте интернет.",
                        version,
                    )
                }
        }
    }

    fun retry() {
        val failed = phase as? ReinstallPhase.Failed
        // A failure that carries a version repeats the download, and one without a version repeats
        // the version check.
        if (failed?.version != null) download() else start()
    }

    // Повторная проверка разрешения «установка из этого источника» (пользователь мог вернуться
    // из системных настроек, предоставив его) — обновляем фазу, чтобы появилась кнопка установки.
    fun recheckPermission() {
        // Only phases that already hold a downloaded file are re-evaluated, and every other phase
        // is left unchanged.
        val next = when (val p = phase) {
            is ReinstallPhase.NeedPermission -> afterDownload(p.version, p.file)
            is ReinstallPhase.Ready -> afterDownload(p.version, p.file)
            else -> return
        }
        phase = next
    }

    fun install() {
        // Installation starts only from Ready, which afterDownload sets only when canInstall
        // reported the permission.
        val ready = phase as? ReinstallPhase.Ready ?: return
        AppLog.ui("переустановка: установка ${ready.version.versionName}")
        ApkInstaller.install(context, ready.file)
    }

    fun openInstallSettings() {
        ApkInstaller.openInstallPermissionSettings(context)
    }

    fun close() {
        // Cancelling and clearing job before resetting to Idle keeps a running check or download
        // from writing its result afterwards.
        job?.cancel()
        job = null
        phase = ReinstallPhase.Idle
    }

    private fun afterDownload(version: AppVersionDto, file: File): ReinstallPhase =
        if (ApkInstaller.canInstall(context)) ReinstallPhase.Ready(version, file)
        else ReinstallPhase.NeedPermission(version, file)
}
