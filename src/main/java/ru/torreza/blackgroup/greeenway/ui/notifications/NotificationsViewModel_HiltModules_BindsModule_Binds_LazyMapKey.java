/*
 * Gives the fully qualified NotificationsViewModel name used as the BindsModule map key, plus a
 * field typed to that class.
 */
package ru.torreza.blackgroup.greeenway.ui.notifications;

public final class NotificationsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static NotificationsViewModel keepFieldType;

  public static String lazyClassKeyName =
      "ru.torreza.blackgroup.greeenway.ui.notifications.NotificationsViewModel";
}
