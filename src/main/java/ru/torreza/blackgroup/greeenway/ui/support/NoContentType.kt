/*
 * A content-type function that returns null for every item, whatever value it is given.
 */
package ru.torreza.blackgroup.greeenway.ui.support

object NoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
