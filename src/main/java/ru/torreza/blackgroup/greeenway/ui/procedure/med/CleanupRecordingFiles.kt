/*
 * Stops the audio level meter, then deletes the video, PCM and captured photo files, turning any
 * exception from deletion into a failed Result.
 */
package ru.torreza.blackgroup.greeenway.ui.procedure.med

import java.io.File
import java.util.concurrent.ConcurrentHashMap

import ru.torreza.blackgroup.greeenway.core.media.AudioLevelMeter

/** Останавливает замер и удаляет временные файлы записи. */
internal suspend fun cleanupRecordingFiles(
    audioMeter: AudioLevelMeter,
    capturedPhotos: ConcurrentHashMap<String, File>,
    videoFile: File?,
    pcmFile: File?
): Result<Unit> {
    // stop() runs outside runCatching, so an exception it throws propagates instead of becoming a
    // failed Result.
    audioMeter.stop()
    return runCatching {
        videoFile?.delete()
        pcmFile?.delete()
        capturedPhotos.values.forEach { file -> file.delete() }
    }
}
