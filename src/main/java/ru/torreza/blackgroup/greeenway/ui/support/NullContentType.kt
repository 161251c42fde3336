/*
 * Function object that returns null for any item, whatever its type.
 */
package ru.torreza.blackgroup.greeenway.ui.support

private object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
