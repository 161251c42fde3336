/*
 * Turns each Unit emission of a flow into navigation: it selects the PROFILE tab and sets the flag
 * that opens notifications.
 */
package ru.torreza.blackgroup.greeenway.ui.main

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

private class ProfileNoticeCollector(
    private val locked: Boolean,
    private val selectedTab: MutableState<MainTab>,
    private val openNotifications: MutableState<Boolean>,
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        // While locked, emissions are dropped, not deferred.
        if (locked) return
        selectedTab.value = MainTab.PROFILE
        openNotifications.value = true
    }
}
