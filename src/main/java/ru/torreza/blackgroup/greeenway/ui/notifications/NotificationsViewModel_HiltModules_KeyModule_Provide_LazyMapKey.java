/*
 * Gives the fully qualified NotificationsViewModel name used as the KeyModule key-set entry, plus
 * a field typed to that class.
 */
package ru.torreza.blackgroup.greeenway.ui.notifications;

public final class NotificationsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static NotificationsViewModel keepFieldType;

  public static String lazyClassKeyName =
      "ru.torreza.blackgroup.greeenway.ui.notifications.NotificationsViewModel";
}
