package ru.torreza.blackgroup.greeenway.ui.update;

public final class UpdateViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must match the BindsModule key string exactly, so both map entries use the same key.
   */
  public static String lazyClassKeyName = "ru.torreza.blackgroup.greeenway.ui.update.UpdateViewModel";

  /**
   * A reference of the type associated with "lazyClassKeyName" for the purpose of keeping its
   * original type through ProGuard.
   */
  @SuppressWarnings("unused")
  static UpdateViewModel keepFieldType;
}
