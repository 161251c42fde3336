package ru.torreza.blackgroup.greeenway.ui.main.wallet

/** Аналогично [ItemKeyAt]: тип содержимого элемента списка по его индексу. */
internal class ItemContentTypeAt(
    private val contentType: (Any) -> Any,
    private val items: List<HistoryRow>,
) : (Int) -> Any {
    /**
     * The index must be valid for the same items list that the lazy list was given, or this
     * throws.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
