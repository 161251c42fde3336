package ru.torreza.blackgroup.greeenway.ui.main2;

/**
 * Text class key for the Boolean entry.
 */
public final class PersonalEditViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static PersonalEditViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.torreza.blackgroup.greeenway.ui.main2.PersonalEditViewModel";
}
