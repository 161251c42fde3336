package ru.torreza.blackgroup.greeenway.ui.main2;

/**
 * Class-key name stored as text; its package differs from this file's package.
 */
public final class VehicleEditViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static VehicleEditViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.torreza.blackgroup.greeenway.ui.main.profile.VehicleEditViewModel";
}
