package ru.torreza.blackgroup.greeenway.core.update

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.first
import javax.inject.Inject
import javax.inject.Singleton

private val Context.updateDataStore: DataStore<Preferences> by preferencesDataStore(name = "greenway_update")

/** Версия, которую водитель решил пропустить (необязательное обновление). */
@Singleton
class UpdatePrefs @Inject constructor(@ApplicationContext private val context: Context) {
    private val key = intPreferencesKey("skipped_version_code")

    suspend fun skippedVersionCode(): Int? = context.updateDataStore.data.first()[key]

    suspend fun setSkippedVersionCode(code: Int) {
        context.updateDataStore.edit { it[key] = code }
    }
}
