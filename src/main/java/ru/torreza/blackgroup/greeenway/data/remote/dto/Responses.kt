package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ServiceMessageDto(
    val id: String,
    val title: String? = null,
    val body: String = "",
    val category: String? = null,
)

@Serializable
data class NotificationsResponse(val items: List<NotificationDto> = emptyList())

@Serializable
data class MedPointsResponse(val points: List<MedPointDto> = emptyList())

@Serializable
data class MedPointDto(
    val id: String,
    val name: String? = null,
    val address: String? = null,
    val latitude: Double,
    val longitude: Double,
    val radiusM: Double? = null,
)

@Serializable
data class BalanceOperationsResponse(
    val items: List<BalanceOperationDto> = emptyList(),
    val nextCursor: String? = null,
)

/** Операция по балансу: [amount] со знаком, в рублях. */
@Serializable
data class BalanceOperationDto(
    val id: String,
    val kind: String? = null,
    val amount: String,
    val description: String? = null,
    val createdAt: String,
    val balanceAfter: String? = null,
)

@Serializable
data class ChangeRequestResponse(val id: String? = null, val status: String? = null)

@Serializable
data class OpenChangeRequestDto(val id: String, val targetType: String? = null, val status: String? = null)

@Serializable
data class CarrierDto(val id: String? = null, val name: String? = null, val inn: String? = null)

@Serializable
data class SubscriptionDto(
    val id: String,
    val name: String? = null,
    val endAt: String,
    val limits: SubscriptionLimitsDto? = null,
    val replaceAllowed: Boolean? = null,
)

@Serializable
data class SupportTicketDto(
    val id: String,
    val status: String? = null,
    val themeLabels: List<String> = emptyList(),
    val createdAt: String? = null,
    val lastMessageAt: String? = null,
    val lastSnippet: String? = null,
    val lastMessageSenderKind: String? = null,
)

@Serializable
data class WaybillsResponse(val items: List<WaybillDto> = emptyList())

@Serializable
data class InitiateWaybillResponse(val medExamId: String? = null, val photoControlId: String? = null)

/** Путевой лист. [expiresAt] — конец срока сформированного листа или окна осмотров. */
@Serializable
data class WaybillDto(
    val id: String,
    val status: String? = null,
    val seqNumber: Int? = null,
    val vehicle: VehicleDto? = null,
    val createdAt: String? = null,
    val formedAt: String? = null,
    val closedAt: String? = null,
    val expiresAt: String? = null,
    val closeReason: String? = null,
    val closeCause: String? = null,
    val medOveragePrice: String? = null,
    val epl: EplStatusDto? = null,
    val med: ExamRefDto? = null,
    val photoControl: PhotoControlRefDto? = null,
)
