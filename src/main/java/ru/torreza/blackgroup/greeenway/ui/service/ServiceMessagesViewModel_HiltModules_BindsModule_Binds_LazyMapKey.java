/*
 * Holds the fully qualified ServiceMessagesViewModel name for the BindsModule map key, with a
 * field typed to that class.
 */
package ru.torreza.blackgroup.greeenway.ui.service;

public final class ServiceMessagesViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ServiceMessagesViewModel keepFieldType;

  public static String lazyClassKeyName =
      "ru.torreza.blackgroup.greeenway.ui.service.ServiceMessagesViewModel";
}
