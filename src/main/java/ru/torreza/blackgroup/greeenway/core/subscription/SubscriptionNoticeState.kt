package ru.torreza.blackgroup.greeenway.core.subscription

/** Состояние напоминаний по подписке: id, тариф, время окончания и уже показанные напоминания. */
data class SubscriptionNoticeState(
    val id: String,
    val tierName: String?,
    val endAtMs: Long,
    val shown: Set<String>,
)
