/*
 * Holds SettingsViewModel's class name as the lazy map key for KeyModule.provide's entry.
 */
package ru.torreza.blackgroup.greeenway.ui.main.settings;

public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "ru.torreza.blackgroup.greeenway.ui.main.settings.SettingsViewModel";

  static SettingsViewModel keepFieldType;
}
