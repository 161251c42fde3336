/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package ru.torreza.blackgroup.greeenway.ui.support

class ItemContentTypeProvider(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
