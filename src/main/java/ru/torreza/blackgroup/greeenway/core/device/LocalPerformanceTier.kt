package ru.torreza.blackgroup.greeenway.core.device

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Уровень производительности устройства для графики. По умолчанию HIGH.
 */
val LocalPerformanceTier = staticCompositionLocalOf { PerformanceTier.HIGH }
