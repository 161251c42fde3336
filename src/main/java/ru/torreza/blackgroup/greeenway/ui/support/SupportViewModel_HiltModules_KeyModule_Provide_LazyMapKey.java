/*
 * Holds the fully qualified SupportViewModel name for the KeyModule key-set entry, with a field
 * typed to that class.
 */
package ru.torreza.blackgroup.greeenway.ui.support;

public final class SupportViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SupportViewModel keepFieldType;

  public static String lazyClassKeyName =
      "ru.torreza.blackgroup.greeenway.ui.support.SupportViewModel";
}
