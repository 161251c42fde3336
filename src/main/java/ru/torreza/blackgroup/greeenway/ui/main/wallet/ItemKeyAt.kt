package ru.torreza.blackgroup.greeenway.ui.main.wallet

/**
 * Ключ элемента списка по его индексу.
 */
internal class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<HistoryRow>,
) : (Int) -> Any {
    /**
     * Throws if index is outside items, so the list passed in must be the one the lazy list is
     * sized by.
     */
    override fun invoke(index: Int) = key(items[index])
}
