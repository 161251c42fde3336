package ru.torreza.blackgroup.greeenway.ui.procedure

import java.io.File

/**
 * Captured output of a medical exam: the video, optional raw PCM audio,
 * photos by key and the optional complaints text.
 */
data class MedExamResult(
    val video: File,
    val audioPcm: File?,
    /** Sample rate of [audioPcm]. */
    val sampleRate: Int,
    val photos: Map<String, File>,
    val complaints: String?,
)
