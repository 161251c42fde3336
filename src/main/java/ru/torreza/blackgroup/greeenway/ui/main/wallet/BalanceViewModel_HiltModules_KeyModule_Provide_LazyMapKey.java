/*
 * Holds the string key used by KeyModule; it must equal BalanceViewModel's fully qualified name.
 */
package ru.torreza.blackgroup.greeenway.ui.main.wallet;

public final class BalanceViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static BalanceViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.torreza.blackgroup.greeenway.ui.main.wallet.BalanceViewModel";
}
