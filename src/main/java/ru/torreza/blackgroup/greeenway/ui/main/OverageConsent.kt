package ru.torreza.blackgroup.greeenway.ui.main

/** Цена и недостающая сумма для запроса согласия. */
internal data class OverageConsent(
    val price: String?,
    val shortBy: String? = null,
)
