package ru.torreza.blackgroup.greeenway.ui.update;

public final class UpdateViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal UpdateViewModel's fully qualified name, or a lookup by this key won't find the
   * binding.
   */
  public static String lazyClassKeyName = "ru.torreza.blackgroup.greeenway.ui.update.UpdateViewModel";

  /**
   * A reference of the type associated with "lazyClassKeyName" for the purpose of keeping its
   * original type through ProGuard.
   */
  @SuppressWarnings("unused")
  static UpdateViewModel keepFieldType;
}
