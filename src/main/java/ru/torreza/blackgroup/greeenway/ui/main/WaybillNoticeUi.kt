/*
 * Holds a title and message, plus a subscription-offer flag that defaults to false.
 */
package ru.torreza.blackgroup.greeenway.ui.main

internal data class WaybillNoticeUi(
    val title: String,
    val message: String,
    val offerSubscription: Boolean = false,
)
