/*
 * Holds the fully qualified SupportViewModel name for the BindsModule map key, with a field typed
 * to that class.
 */
package ru.torreza.blackgroup.greeenway.ui.support;

public final class SupportViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SupportViewModel keepFieldType;

  public static String lazyClassKeyName =
      "ru.torreza.blackgroup.greeenway.ui.support.SupportViewModel";
}
