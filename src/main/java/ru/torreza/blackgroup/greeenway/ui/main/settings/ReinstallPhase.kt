/*
 * Models each step of reinstalling the app as a closed set of states, so a `when` over them must
 * cover every case. The object states carry no data. The other states carry an AppVersionDto, and
 * from Ready onward they also carry the downloaded File.
 */
package ru.torreza.blackgroup.greeenway.ui.main.settings

import java.io.File

import ru.torreza.blackgroup.greeenway.data.remote.dto.AppVersionDto

/** Этапы переустановки приложения. */
sealed interface ReinstallPhase {
    data object Idle : ReinstallPhase
    data object Checking : ReinstallPhase
    data class Confirm(val version: AppVersionDto) : ReinstallPhase
    data object NothingPublished : ReinstallPhase
    data class NewerInstalled(val version: AppVersionDto) : ReinstallPhase
    data class Downloading(val version: AppVersionDto, val progress: Float) : ReinstallPhase
    data class Ready(val version: AppVersionDto, val file: File) : ReinstallPhase
    /**
     * Carries the same version and file as Ready.
     */
    data class NeedPermission(val version: AppVersionDto, val file: File) : ReinstallPhase
    /**
     * The version is nullable, so a failure can be reported before any version is known.
     */
    data class Failed(val message: String, val version: AppVersionDto?) : ReinstallPhase
}
