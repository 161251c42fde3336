/*
 * Holds the string key used by KeyModule; it must equal WaybillViewModel's fully qualified name.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill;

public final class WaybillViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static WaybillViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.torreza.blackgroup.greeenway.ui.main.waybill.WaybillViewModel";
}
