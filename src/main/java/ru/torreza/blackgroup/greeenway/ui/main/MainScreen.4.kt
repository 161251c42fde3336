package ru.torreza.blackgroup.greeenway.ui.main

import java.math.BigDecimal

/**
 * How much the balance falls short of the price. Returns null when either value is
 * missing or not a number, or when the balance covers the price.
 */
private fun overageShortBy(balance: String?, price: String?): BigDecimal? {
    val balanceValue = balance?.toBigDecimalOrNull() ?: return null
    val priceValue = price?.toBigDecimalOrNull() ?: return null
    // Price "10.50" and balance "3" give 7.50.
    val shortBy = priceValue - balanceValue
    // Comparison ignores scale, so price "5.00" against balance "5" counts as covered.
    return if (shortBy > BigDecimal.ZERO) shortBy else null
}
