package ru.torreza.blackgroup.greeenway.core.subscription

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesFactory
import androidx.datastore.preferences.preferencesDataStore

/**
 * A corrupted file is replaced with empty preferences, so already shown reminders may be shown
 * again.
 */
private val Context.subscriptionNoticeDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "subscription_notice",
    corruptionHandler = ReplaceFileCorruptionHandler { PreferencesFactory.createEmpty() },
)
