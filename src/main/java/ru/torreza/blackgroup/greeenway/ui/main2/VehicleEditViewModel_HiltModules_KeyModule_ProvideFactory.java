/*
 * Wraps KeyModule's constant true in a Dagger Boolean factory. create always returns the one
 * instance kept in a nested holder class, which is initialised on first access. get boxes what
 * provide returns.
 */
package ru.torreza.blackgroup.greeenway.ui.main2;

import dagger.internal.Factory;

public final class VehicleEditViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static VehicleEditViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VehicleEditViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final VehicleEditViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VehicleEditViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
