package ru.torreza.blackgroup.greeenway.ui.main2;

/**
 * Text class key for the Boolean entry.
 */
public final class VehicleEditViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static VehicleEditViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.torreza.blackgroup.greeenway.ui.main2.VehicleEditViewModel";
}
