package ru.torreza.blackgroup.greeenway.core.subscription

/** Действие, которое выполняется при подтверждении напоминания. */
enum class ReminderAction { ENABLE_AUTO_RENEW, TOP_UP, CHOOSE_TIER, NONE }
