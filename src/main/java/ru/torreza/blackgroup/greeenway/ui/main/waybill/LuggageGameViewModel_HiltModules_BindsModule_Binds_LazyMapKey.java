/*
 * Names LuggageGameViewModel as a string key, which must equal its fully qualified class name
 * exactly.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill;

public final class LuggageGameViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static LuggageGameViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.torreza.blackgroup.greeenway.ui.main.waybill.LuggageGameViewModel";
}
