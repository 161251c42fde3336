/*
 * Holds the string key used by KeyModule; it must equal LuggageGameViewModel's fully qualified
 * name exactly.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill;

public final class LuggageGameViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static LuggageGameViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.torreza.blackgroup.greeenway.ui.main.waybill.LuggageGameViewModel";
}
