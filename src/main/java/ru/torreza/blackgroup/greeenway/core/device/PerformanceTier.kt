package ru.torreza.blackgroup.greeenway.core.device

/** Уровень возможностей устройства. */
enum class PerformanceTier {
    /** Низкопроизводительное (бюджетный чипсет, low-RAM/Go). */
    LOW,
    /** Рабочее устройство. */
    HIGH,
}
