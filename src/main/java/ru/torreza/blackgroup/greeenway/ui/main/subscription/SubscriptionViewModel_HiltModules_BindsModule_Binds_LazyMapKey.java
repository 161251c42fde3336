/*
 * Holds SubscriptionViewModel's fully qualified class name as the lazy map key for
 * BindsModule.binds.
 */
package ru.torreza.blackgroup.greeenway.ui.main.subscription;

public final class SubscriptionViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "ru.torreza.blackgroup.greeenway.ui.main.subscription.SubscriptionViewModel";

  static SubscriptionViewModel keepFieldType;
}
