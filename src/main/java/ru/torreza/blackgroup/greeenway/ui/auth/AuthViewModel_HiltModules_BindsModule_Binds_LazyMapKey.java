/*
 * Exposes AuthViewModel's qualified class name as a string key, so the lazy map can refer to the
 * class without loading it.
 */
package ru.torreza.blackgroup.greeenway.ui.auth;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AuthViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.torreza.blackgroup.greeenway.ui.auth.AuthViewModel";
}
