/*
 * Ticket list filters, each carrying a lowercase string in query.
 */
package ru.torreza.blackgroup.greeenway.ui.support

enum class SupportScope(val query: String) {
    ACTIVE("active"),
    CLOSED("closed"),
}
