/*
 * Gives SubscriptionNoticeViewModel's fully qualified class name as the lazy map key for the
 * KeyModule.provide entry.
 */
package ru.torreza.blackgroup.greeenway.ui.main.subscription;

public final class SubscriptionNoticeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "ru.torreza.blackgroup.greeenway.ui.main.subscription.SubscriptionNoticeViewModel";

  static SubscriptionNoticeViewModel keepFieldType;
}
