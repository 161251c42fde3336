/*
 * Names EplViewModel as a string key, which must equal its fully qualified class name.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill;

public final class EplViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static EplViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.torreza.blackgroup.greeenway.ui.main.waybill.EplViewModel";
}
