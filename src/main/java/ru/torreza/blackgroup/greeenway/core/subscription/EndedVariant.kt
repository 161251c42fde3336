package ru.torreza.blackgroup.greeenway.core.subscription

/** Как завершилась подписка. */
private enum class EndedVariant { ENDED, NOT_RENEWED, TIER_UNAVAILABLE }
