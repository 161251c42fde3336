/*
 * Holds SettingsViewModel's fully qualified class name as the lazy map key for BindsModule.binds.
 */
package ru.torreza.blackgroup.greeenway.ui.main.settings;

public final class SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "ru.torreza.blackgroup.greeenway.ui.main.settings.SettingsViewModel";

  static SettingsViewModel keepFieldType;
}
