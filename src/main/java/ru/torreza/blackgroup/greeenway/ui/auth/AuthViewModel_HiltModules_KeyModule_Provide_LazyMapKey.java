/*
 * Gives the same string key to KeyModule's entry, matching BindsModule's key so both maps agree on
 * AuthViewModel.
 */
package ru.torreza.blackgroup.greeenway.ui.auth;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AuthViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.torreza.blackgroup.greeenway.ui.auth.AuthViewModel";
}
