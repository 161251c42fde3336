package ru.torreza.blackgroup.greeenway.ui.main.subscription

import ru.torreza.blackgroup.greeenway.data.remote.dto.SubscriptionTierDto

/** Одна строка тарифа на экране. */
internal data class TierRow(val tier: SubscriptionTierDto, val isActive: Boolean)
