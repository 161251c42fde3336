/*
 * Keeps UI toggles and a game's best score in the app's preferences DataStore and exposes them as
 * flows that fall back to defaults when a key is absent. Writes go through set and
 * saveLuggageScore. For the light-theme toggle, set also copies the value into a SharedPreferences
 * mirror, which cachedLightTheme reads without suspending.
 */
package ru.torreza.blackgroup.greeenway.core.settings

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class SettingsStore @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * Every SettingToggle entry is in each emitted map, so a toggle that was never written still
     * appears with its default.
     */
    val toggles: Flow<Map<SettingToggle, Boolean>> = context.appSettingsDataStore.data.map { prefs ->
        SettingToggle.entries.associateWith { toggle ->
            prefs[booleanPreferencesKey(toggle.storageKey)] ?: toggle.default
        }
    }

    /** Светлая тема; set() дополнительно зеркалит её в обычный SharedPreferences. */
    val lightTheme: Flow<Boolean> = context.appSettingsDataStore.data.map { prefs ->
        prefs[booleanPreferencesKey(SettingToggle.UI_LIGHT_THEME.storageKey)] ?: SettingToggle.UI_LIGHT_THEME.default
    }

    /** Подсветка меню; без сохранённого значения берётся дефолт из SettingToggle. */
    val menuGlow: Flow<Boolean> = context.appSettingsDataStore.data.map { prefs ->
        prefs[booleanPreferencesKey(SettingToggle.UI_MENU_GLOW.storageKey)] ?: SettingToggle.UI_MENU_GLOW.default
    }

    // Синхронная копия темы, доступная без чтения DataStore.
    private val themeMirror by lazy {
        context.getSharedPreferences(MIRROR_NAME, Context.MODE_PRIVATE)
    }

    suspend fun set(toggle: SettingToggle, value: Boolean) {
        // The mirror is updated only after this edit returns; if the edit throws, the mirror keeps
        // its old value.
        context.appSettingsDataStore.edit { prefs -> prefs[booleanPreferencesKey(toggle.storageKey)] = value }
        if (toggle == SettingToggle.UI_LIGHT_THEME) cacheLightTheme(value)
    }

    /**
     * Null means the mirror was never written, so callers can tell "unknown" from false; the
     * getBoolean default is then unreachable.
     */
    fun cachedLightTheme(): Boolean? =
        if (themeMirror.contains(KEY_LIGHT_THEME)) themeMirror.getBoolean(KEY_LIGHT_THEME, SettingToggle.UI_LIGHT_THEME.default) else null

    fun cacheLightTheme(value: Boolean) {
        // apply() returns at once and saves to disk in the background.
        themeMirror.edit().putBoolean(KEY_LIGHT_THEME, value).apply()
    }

    // ── Персональный рекорд «Дежурного багу», DataStore ─────────────────────────

    /** Лучший результат «Дежурного багу». Хранится в appSettingsDataStore. */
    val luggageBestScore: Flow<Int> = context.appSettingsDataStore.data.map { prefs ->
        prefs[KEY_LUGGAGE_BEST] ?: 0
    }

    suspend fun saveLuggageScore(score: Int) {
        // The compare and the write share one edit transaction. Stored 120: saving 90 keeps 120,
        // and saving 150 stores 150. A missing value counts as 0, so a score of 0 or below is
        // never stored.
        context.appSettingsDataStore.edit { prefs ->
            if (score > (prefs[KEY_LUGGAGE_BEST] ?: 0)) prefs[KEY_LUGGAGE_BEST] = score
        }
    }

    private companion object {
        const val MIRROR_NAME = "greenway_ui_boot"
        const val KEY_LIGHT_THEME = "light_theme"
        val KEY_LUGGAGE_BEST = intPreferencesKey("luggage_best_score")
    }
}
