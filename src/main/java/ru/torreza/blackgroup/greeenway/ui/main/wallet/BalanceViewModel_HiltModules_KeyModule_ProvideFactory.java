/*
 * Exposes the KeyModule marker as a Dagger factory; get and provide both return the true from
 * KeyModule.provide.
 */
package ru.torreza.blackgroup.greeenway.ui.main.wallet;

import dagger.internal.Factory;

public final class BalanceViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BalanceViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BalanceViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder once, on the first create call, so every caller shares one
   * stateless instance.
   */
  private static final class InstanceHolder {
    static final BalanceViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BalanceViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
