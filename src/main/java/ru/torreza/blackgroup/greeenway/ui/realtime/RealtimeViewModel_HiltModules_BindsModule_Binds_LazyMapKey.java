/*
 * Holds the fully qualified RealtimeViewModel name for the BindsModule map key, with a field typed
 * to that class.
 */
package ru.torreza.blackgroup.greeenway.ui.realtime;

public final class RealtimeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static RealtimeViewModel keepFieldType;

  public static String lazyClassKeyName =
      "ru.torreza.blackgroup.greeenway.ui.realtime.RealtimeViewModel";
}
