package ru.torreza.blackgroup.greeenway.core.subscription

import ru.torreza.blackgroup.greeenway.data.remote.dto.AutoRenewDto

enum class RenewMode {
    /** Авто-продление выключено — полный набор напоминаний. */
    OFF,

    /** Авто-продление недоступно (нет auto_renew, available=false, без tierId/price) — полный набор напоминаний. */
    UNAVAILABLE,

    /** Включено и баланса не заявлено как недостаточного — только напоминание за день. */
    FUNDED,

    /** Включено, но баланса не хватает (enough=false) — полный набор напоминаний. */
    UNDERFUNDED,
    ;

    fun preEndNotices(): List<SubscriptionNotice> = when (this) {
        OFF, UNAVAILABLE -> listOf(
            SubscriptionNotice.DAYS_3,
            SubscriptionNotice.DAY_1,
            SubscriptionNotice.HOUR_1,
        )
        // Only a funded auto-renewal trims the reminders to one, since renewal is expected to go
        // through.
        FUNDED -> listOf(SubscriptionNotice.DAY_1)
        UNDERFUNDED -> listOf(
            SubscriptionNotice.DAYS_3,
            SubscriptionNotice.DAY_1,
            SubscriptionNotice.HOUR_1,
        )
    }

    companion object {
        /**
         * Режим из ответа сервера. Если данных продления не хватает — UNAVAILABLE,
         * то есть полный набор напоминаний.
         */
        fun of(autoRenew: AutoRenewDto?): RenewMode {
            // Any missing field counts as unavailable before enabled is checked, so a disabled
            // renewal without a price still yields UNAVAILABLE, not OFF.
            if (autoRenew == null || !autoRenew.available || autoRenew.tierId == null || autoRenew.price == null) {
                return UNAVAILABLE
            }
            if (!autoRenew.enabled) return OFF
            // enough is nullable and only an explicit false means underfunded; a null balance
            // answer is treated as FUNDED.
            if (autoRenew.enough == false) return UNDERFUNDED
            return FUNDED
        }
    }
}
