/*
 * Holds the string key used by KeyModule; it must equal EplViewModel's fully qualified name.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill;

public final class EplViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static EplViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.torreza.blackgroup.greeenway.ui.main.waybill.EplViewModel";
}
