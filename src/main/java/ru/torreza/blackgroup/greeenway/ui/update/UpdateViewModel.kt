/*
 * Drives an app-update screen through its phases and holds the current one in Compose-observable
 * state. prepare must be called first, because download returns early until a version is stored.
 * prepare checks on the IO dispatcher whether that version's file is already ready. If it is, the
 * screen goes straight to the post-download phase; otherwise it goes to Available. download
 * reports progress into Downloading, then ends in Failed or the post-download phase.
 * postDownloadPhase picks ReadyToInstall or NeedPermission from the install-permission check.
 */
package ru.torreza.blackgroup.greeenway.ui.update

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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.torreza.blackgroup.greeenway.core.update.ApkDownloader
import ru.torreza.blackgroup.greeenway.core.update.ApkInstaller
import ru.torreza.blackgroup.greeenway.data.remote.dto.AppVersionDto

@HiltViewModel
class UpdateViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val downloader: ApkDownloader,
) : ViewModel() {

    private var version: AppVersionDto? = null
    var phase by mutableStateOf<UpdatePhase>(UpdatePhase.Preparing)
        private set

    fun prepare(v: AppVersionDto) {
        // Repeating prepare with the same versionCode after the check has finished does nothing. A
        // new versionCode, or a call made while still Preparing, starts a new check.
        if (version?.versionCode == v.versionCode && phase !is UpdatePhase.Preparing) return
        version = v
        phase = UpdatePhase.Preparing
        viewModelScope.launch {
            phase = if (withContext(Dispatchers.IO) { downloader.isReady(v) }) {
                postDownloadPhase(downloader.fileFor(v.versionCode))
            } else {
                UpdatePhase.Available
            }
        }
    }

    fun download() {
        val v = version ?: return
        // Only a running download blocks a new one. From Failed, Available or ReadyToInstall, a
        // call starts a fresh download.
        if (phase is UpdatePhase.Downloading) return
        viewModelScope.launch {
            phase = UpdatePhase.Downloading(0f)
            val result = downloader.download(v) { progress ->
                phase = UpdatePhase.Downloading(progress)
            }
            phase = result.fold(
                onSuccess = { file -> postDownloadPhase(file) },
                onFailure = { error ->
                    UpdatePhase.Failed(error.message ?: "Не удалось скачать обновление. Проверьте интернет.")
                },
            )
        }
    }

    /** Заново проверить разрешение на установку для уже скачанного файла. */
    fun recheckPermission() {
        // Only the two phases that carry a downloaded file are rechecked. Any other phase returns
        // and stays unchanged.
        val file = when (val current = phase) {
            is UpdatePhase.NeedPermission -> current.file
            is UpdatePhase.ReadyToInstall -> current.file
            else -> return
        }
        phase = postDownloadPhase(file)
    }

    /** Запустить системную установку (когда разрешение уже выдано). */
    fun install() {
        val current = phase
        // Nothing happens unless the last permission check put the screen in ReadyToInstall.
        if (current is UpdatePhase.ReadyToInstall) {
            ApkInstaller.install(context, current.file)
        }
    }

    fun openInstallSettings() = ApkInstaller.openInstallPermissionSettings(context)

    private fun postDownloadPhase(file: File): UpdatePhase =
        if (ApkInstaller.canInstall(context)) {
            UpdatePhase.ReadyToInstall(file)
        } else {
            UpdatePhase.NeedPermission(file)
        }
}
