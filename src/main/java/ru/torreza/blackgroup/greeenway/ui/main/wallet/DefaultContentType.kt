package ru.torreza.blackgroup.greeenway.ui.main.wallet

/**
 * Тип содержимого элемента списка по умолчанию: всегда null.
 */
object DefaultContentType : (Any?) -> Any? {
    /**
     * Returning null for every item means all rows share one content type, so none is told apart
     * from another.
     */
    override fun invoke(item: Any?): Any? = null
}
