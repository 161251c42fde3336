/*
 * Gives SubscriptionNoticeViewModel's fully qualified class name as the lazy map key for the
 * BindsModule.binds entry.
 */
package ru.torreza.blackgroup.greeenway.ui.main.subscription;

public final class SubscriptionNoticeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "ru.torreza.blackgroup.greeenway.ui.main.subscription.SubscriptionNoticeViewModel";

  static SubscriptionNoticeViewModel keepFieldType;
}
