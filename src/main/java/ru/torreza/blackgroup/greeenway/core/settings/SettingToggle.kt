package ru.torreza.blackgroup.greeenway.core.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** Переключатели экрана настроек: ключ в DataStore и значение по умолчанию. */
enum class SettingToggle(val storageKey: String, val default: Boolean) {
    UI_LIGHT_THEME("ui_light_theme", false),
    UI_MENU_GLOW("ui_menu_glow", true),
    NOTIF_SOUND("notif_sound", true),
    NOTIF_SYSTEM("notif_system", true),
    NOTIF_SYS_VERIFICATION("notif_sys_verification", true),
    NOTIF_SYS_INSPECTION("notif_sys_inspection", true),
    NOTIF_USER("notif_user", true),
    NOTIF_USER_EPL("notif_user_epl", true),
    NOTIF_USER_WAYBILL("notif_user_waybill", true),
    NOTIF_USER_SUBSCRIPTION("notif_user_subscription", true);

    companion object {
        fun defaults(): Map<SettingToggle, Boolean> = entries.associateWith { it.default }
    }
}

val Context.appSettingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "app_settings")
