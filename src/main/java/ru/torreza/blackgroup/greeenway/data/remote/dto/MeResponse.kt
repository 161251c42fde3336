/*
 * Holds the decoded driver profile response, with the driver plus optional branch, vehicle,
 * waybill, subscription and flag data.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Only driver has no default, so decoding fails without it, while any other absent key falls back
 * to null, an empty list or false.
 */
@Serializable
data class MeResponse(
    val driver: DriverDto,
    val branch: BranchDto? = null,
    val activeVehicle: VehicleDto? = null,
    /** Открытые change-request'ы водителя. */
    val openChangeRequests: List<OpenChangeRequestDto> = emptyList(),
    /** Активный путевой. */
    val activeWaybill: WaybillDto? = null,
    val subscription: SubscriptionDto? = null,
    val eplFormation: EplFormationDto? = null,
    val waybillsToday: WaybillsTodayDto? = null,
    val waybillHistory: WaybillHistoryAccessDto? = null,
    val publicCheck: PublicCheckDto? = null,
    val autoRenew: AutoRenewDto? = null,
    val mustChangePin: Boolean = false,
    val mustAcceptPolicy: Boolean = false,
)
