/*
 * Serves KeyModule's constant true as a Dagger factory. create always returns one shared instance,
 * built when the nested holder class is first used. get boxes the value from provide.
 */
package ru.torreza.blackgroup.greeenway.ui.dev;

import dagger.internal.Factory;

public final class DevPanelViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DevPanelViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DevPanelViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final DevPanelViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DevPanelViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
