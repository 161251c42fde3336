package ru.torreza.blackgroup.greeenway.ui.main.wallet

import kotlinx.coroutines.flow.FlowCollector

/**
 * Сообщает о смене раздела, когда пейджер перешёл на страницу другого раздела.
 */
internal class WalletSectionCollector(
    private val section: WalletSection,
    private val onSectionChange: (WalletSection) -> Unit,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Only page 0 is the balance; every other index, including any added later, maps to
        // subscription.
        val pageSection = if (value == 0) WalletSection.BALANCE else WalletSection.SUBSCRIPTION
        // The callback fires only when the page differs from the current section, so repeated
        // emissions of the same page stay silent.
        if (pageSection != section) onSectionChange(pageSection)
    }
}
