/*
 * Holds the string key used by KeyModule; it must equal WaybillHistoryViewModel's fully qualified
 * name exactly.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill;

public final class WaybillHistoryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static WaybillHistoryViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.torreza.blackgroup.greeenway.ui.main.waybill.WaybillHistoryViewModel";
}
