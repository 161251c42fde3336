/*
 * Holds SubscriptionViewModel's fully qualified class name as the lazy map key for the
 * KeyModule.provide entry.
 */
package ru.torreza.blackgroup.greeenway.ui.main.subscription;

public final class SubscriptionViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "ru.torreza.blackgroup.greeenway.ui.main.subscription.SubscriptionViewModel";

  static SubscriptionViewModel keepFieldType;
}
