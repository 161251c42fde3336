/*
 * Names BalanceViewModel as a string key, which must equal its fully qualified class name.
 */
package ru.torreza.blackgroup.greeenway.ui.main.wallet;

public final class BalanceViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static BalanceViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.torreza.blackgroup.greeenway.ui.main.wallet.BalanceViewModel";
}
