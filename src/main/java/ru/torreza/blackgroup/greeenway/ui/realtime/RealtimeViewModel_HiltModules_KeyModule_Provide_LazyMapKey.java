/*
 * Holds the fully qualified RealtimeViewModel name for the KeyModule key-set entry, with a field
 * typed to that class.
 */
package ru.torreza.blackgroup.greeenway.ui.realtime;

public final class RealtimeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static RealtimeViewModel keepFieldType;

  public static String lazyClassKeyName =
      "ru.torreza.blackgroup.greeenway.ui.realtime.RealtimeViewModel";
}
