/*
 * Holds a banner's type and text with an optional click callback, null by default.
 */
package ru.torreza.blackgroup.greeenway.ui.components

data class TopBannerData(
    val type: BannerType,
    val text: String,
    val onClick: (() -> Unit)? = null,
)
