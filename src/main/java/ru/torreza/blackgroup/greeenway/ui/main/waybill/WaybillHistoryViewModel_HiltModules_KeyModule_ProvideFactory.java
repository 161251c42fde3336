/*
 * Exposes the WaybillHistoryViewModel KeyModule marker as a Dagger factory; get and provide both
 * return true from KeyModule.provide.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill;

import dagger.internal.Factory;

public final class WaybillHistoryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WaybillHistoryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WaybillHistoryViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder once, on the first create call, so every caller shares the one
   * stateless instance.
   */
  private static final class InstanceHolder {
    static final WaybillHistoryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WaybillHistoryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
