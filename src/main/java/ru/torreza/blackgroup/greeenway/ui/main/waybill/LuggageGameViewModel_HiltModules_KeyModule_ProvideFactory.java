/*
 * Exposes the LuggageGameViewModel KeyModule marker as a Dagger factory; get and provide both
 * return true from KeyModule.provide.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill;

import dagger.internal.Factory;

public final class LuggageGameViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LuggageGameViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LuggageGameViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder once, on the first create call, so every caller shares one
   * stateless instance.
   */
  private static final class InstanceHolder {
    static final LuggageGameViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LuggageGameViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
