package ru.torreza.blackgroup.greeenway.core.upload

import kotlinx.serialization.Serializable

/**
 * Only type and examId are required when decoding; every other field falls back to null, or to an
 * empty photo list, when absent.
 */
@Serializable
data class StagedExamMeta(
    val type: ExamType,
    val examId: String,
    val complaints: String? = null,
    val mileage: Int? = null,
    val video: String? = null,
    val rawVideo: String? = null,
    val rawAudio: String? = null,
    val sampleRate: Int? = null,
    val photos: List<StagedPhoto> = emptyList(),
    val sourceKey: String? = null,
)
