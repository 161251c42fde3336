/*
 * Sends a staged medical exam as one multipart request with a video part, photo parts and a
 * payload, addressed by the exam id from the staged metadata. The raw Retrofit response is
 * returned unchecked.
 */
package ru.torreza.blackgroup.greeenway.data.repository

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import ru.torreza.blackgroup.greeenway.core.upload.StagedExamMeta
import ru.torreza.blackgroup.greeenway.data.remote.dto.MedExamSubmitResponse

internal suspend fun AuthRepository.submitMedExamResponse(
    meta: StagedExamMeta,
    videoPart: MultipartBody.Part,
    photoParts: List<MultipartBody.Part>,
    payload: RequestBody,
): Response<MedExamSubmitResponse> =
    api.submitMedExam(meta.examId, videoPart, photoParts, payload)
