/*
 * Submits a staged photo control, keyed by the staged metadata's exam id, with its photo parts and
 * payload, and returns the raw Retrofit response for the caller to check.
 */
package ru.torreza.blackgroup.greeenway.data.repository

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import ru.torreza.blackgroup.greeenway.core.upload.StagedExamMeta
import ru.torreza.blackgroup.greeenway.data.remote.dto.PhotoControlSubmitResponse

internal suspend fun AuthRepository.submitPhotoControlResponse(
    meta: StagedExamMeta,
    photoParts: List<MultipartBody.Part>,
    payload: RequestBody,
): Response<PhotoControlSubmitResponse> =
    api.submitPhotoControl(meta.examId, photoParts, payload)
