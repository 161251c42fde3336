/*
 * Pairs a reminder's content with a string key for that notice.
 */
package ru.torreza.blackgroup.greeenway.ui.main.subscription

import ru.torreza.blackgroup.greeenway.core.subscription.ReminderContent

data class PendingSubscriptionNotice(
    val key: String,
    val content: ReminderContent,
)
