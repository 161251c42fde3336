/*
 * Names the three support screens, stored as saveable route state.
 */
package ru.torreza.blackgroup.greeenway.ui.support

internal enum class SupportRoute {
    LIST,
    NEW,
    CHAT,
}
