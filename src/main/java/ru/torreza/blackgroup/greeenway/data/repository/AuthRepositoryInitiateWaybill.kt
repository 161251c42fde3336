package ru.torreza.blackgroup.greeenway.data.repository

import retrofit2.Response
import ru.torreza.blackgroup.greeenway.data.remote.dto.InitiateWaybillRequest
import ru.torreza.blackgroup.greeenway.data.remote.dto.InitiateWaybillResponse

/**
 * Picks the request shape from the flag; only the accepted case sends a body, the other call goes
 * without one.
 */
internal suspend fun AuthRepository.initiateWaybillResponse(
    acceptMedOverage: Boolean,
): Response<InitiateWaybillResponse> =
    if (acceptMedOverage) {
        // The user accepted the medical overage, so the request carries the confirmation.
        api.initiateWaybillWithOverage(
            InitiateWaybillRequest(true),
        )
    } else {
        api.initiateWaybill()
    }
