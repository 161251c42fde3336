/*
 * Passes the subscription and auto-renew fields of a profile response to the notice view model's
 * refresh and returns its result.
 */
package ru.torreza.blackgroup.greeenway.ui.main

import ru.torreza.blackgroup.greeenway.data.remote.dto.MeResponse
import ru.torreza.blackgroup.greeenway.ui.main.subscription.SubscriptionNoticeViewModel

private suspend fun refreshSubscriptionNotice(
    subscriptionNoticeVm: SubscriptionNoticeViewModel,
    me: MeResponse,
) = subscriptionNoticeVm.refresh(
    subscription = me.subscription,
    autoRenew = me.autoRenew,
)
