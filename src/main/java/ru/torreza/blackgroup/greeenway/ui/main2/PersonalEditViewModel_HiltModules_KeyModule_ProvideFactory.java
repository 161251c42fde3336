/*
 * Exposes KeyModule's constant true as a Dagger Boolean factory. create hands back a single shared
 * instance from a nested holder class, which is initialised on first use. get boxes the primitive
 * from provide.
 */
package ru.torreza.blackgroup.greeenway.ui.main2;

import dagger.internal.Factory;

public final class PersonalEditViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PersonalEditViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PersonalEditViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final PersonalEditViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PersonalEditViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
