package ru.torreza.blackgroup.greeenway.ui.main2;

/**
 * Class-key name stored as text, so the class loads only when it is looked up.
 */
public final class VehicleEditViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static VehicleEditViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.torreza.blackgroup.greeenway.ui.main2.VehicleEditViewModel";
}
