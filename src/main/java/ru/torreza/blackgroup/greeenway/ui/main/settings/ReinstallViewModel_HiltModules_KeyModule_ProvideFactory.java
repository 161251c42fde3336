/*
 * Supplies KeyModule's key-set entry as a Factory. get() boxes the true that KeyModule.provide()
 * returns.
 */
package ru.torreza.blackgroup.greeenway.ui.main.settings;

import dagger.internal.Factory;

public final class ReinstallViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ReinstallViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ReinstallViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder defers building the instance until create() first runs. Because JVM class
   * initialization runs once, every create() call returns the same object.
   */
  private static final class InstanceHolder {
    static final ReinstallViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ReinstallViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
