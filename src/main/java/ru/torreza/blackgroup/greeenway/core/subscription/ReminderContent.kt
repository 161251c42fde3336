/*
 * Title, body, action and button texts of one reminder popup.
 */
package ru.torreza.blackgroup.greeenway.core.subscription

data class ReminderContent(
    val title: String,
    val body: String,
    val action: ReminderAction,
    val confirmText: String,
    val dismissText: String?,
)
