/*
 * Sends an already built payload part and photo parts to the change-request endpoint and returns
 * the raw Retrofit response without checking its body.
 */
package ru.torreza.blackgroup.greeenway.data.repository

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import ru.torreza.blackgroup.greeenway.data.remote.dto.ChangeRequestResponse

internal suspend fun AuthRepository.submitChangeRequestResponse(
    payloadPart: RequestBody,
    photoParts: List<MultipartBody.Part>,
): Response<ChangeRequestResponse> =
    api.submitChangeRequest(payloadPart, photoParts)
