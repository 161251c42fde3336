/*
 * Names ReinstallViewModel by its fully qualified class name, the lazy map key used for
 * BindsModule.binds.
 */
package ru.torreza.blackgroup.greeenway.ui.main.settings;

public final class ReinstallViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "ru.torreza.blackgroup.greeenway.ui.main.settings.ReinstallViewModel";

  static ReinstallViewModel keepFieldType;
}
