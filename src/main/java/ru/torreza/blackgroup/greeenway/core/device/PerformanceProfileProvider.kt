package ru.torreza.blackgroup.greeenway.core.device

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Определяет [PerformanceTier] устройства — низкопроизводительное оно или рабочее.
 *
 * Комбинация сигналов (OR): признак `ActivityManager.isLowRamDevice()` (Go-устройства),
 * общий объём RAM ниже порога [MIN_HIGH_TIER_RAM_BYTES], либо бюджетный чипсет по маркерам
 * UNISOC / MediaTek low-end. Иначе — HIGH.
 *
 * Результат кэшируется в [tier] (считается один раз, лениво).
 */
@Singleton
class PerformanceProfileProvider @Inject constructor(
    @ApplicationContext private val context: Context,
) {

    /** Уровень для этого устройства. Вычисляется один раз (lazy) и переиспользуется. */
    val tier: PerformanceTier by lazy { detect() }

    private fun detect(): PerformanceTier {
        val am = context.getSystemService(ActivityManager::class.java)
        if (am != null) {
            // Low-RAM devices return LOW at once, before memory info is read.
            if (am.isLowRamDevice) return PerformanceTier.LOW
            val mem = ActivityManager.MemoryInfo()
            am.getMemoryInfo(mem)
            // totalMem is physical RAM in bytes; e.g. a nominal 3 GB device reports under 3.5e9
            // and lands in LOW.
            if (mem.totalMem < MIN_HIGH_TIER_RAM_BYTES) return PerformanceTier.LOW
        }
        // When the ActivityManager is missing, only chipset markers decide the tier.
        val soc = buildList {
            // SoC-поля есть только на API 31+.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                add(Build.SOC_MANUFACTURER)
                add(Build.SOC_MODEL)
            }
            add(Build.HARDWARE)
            add(Build.BOARD)
        }.joinToString(" ").lowercase()
        // Any single marker is enough for LOW; an empty or unknown string gives HIGH.
        return if (LOW_END_SOC_MARKERS.any { it in soc }) PerformanceTier.LOW else PerformanceTier.HIGH
    }

    private companion object {
        // Порог общего объёма RAM: ниже него устройство считается LOW.
        const val MIN_HIGH_TIER_RAM_BYTES = 3_500_000_000L

        // Подстроки low-end чипсетов в hardware/board/SoC-полях (в нижнем регистре).
        val LOW_END_SOC_MARKERS = listOf(
            "unisoc", "spreadtrum", "sprd", "sc7731", "sc9832", "sc9863",
            "ums312", "ums512", "mt6580", "mt6735", "mt6737", "mt6739",
            "mt6761", "mt6762", "mt6765",
        )
    }
}
