/*
 * Gives ReinstallViewModel's class name as the lazy map key for KeyModule.provide's key-set entry.
 */
package ru.torreza.blackgroup.greeenway.ui.main.settings;

public final class ReinstallViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "ru.torreza.blackgroup.greeenway.ui.main.settings.ReinstallViewModel";

  static ReinstallViewModel keepFieldType;
}
