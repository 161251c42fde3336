/*
 * String class key for the key-set entry, with a field typed as DevPanelViewModel.
 */
package ru.torreza.blackgroup.greeenway.ui.dev;

public final class DevPanelViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static DevPanelViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.torreza.blackgroup.greeenway.ui.dev.DevPanelViewModel";
}
