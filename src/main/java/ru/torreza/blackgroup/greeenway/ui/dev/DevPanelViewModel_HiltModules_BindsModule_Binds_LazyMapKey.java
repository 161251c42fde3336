/*
 * Keeps DevPanelViewModel's class key as a string name, plus a field of its type.
 */
package ru.torreza.blackgroup.greeenway.ui.dev;

public final class DevPanelViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static DevPanelViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.torreza.blackgroup.greeenway.ui.dev.DevPanelViewModel";
}
