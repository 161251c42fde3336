/*
 * Supplies KeyModule's key-set entry for SubscriptionViewModel as a Factory of Boolean, and get()
 * boxes KeyModule.provide()'s true.
 */
package ru.torreza.blackgroup.greeenway.ui.main.subscription;

import dagger.internal.Factory;

public final class SubscriptionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SubscriptionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SubscriptionViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder creates the instance when create() first touches it. Since class initialization
   * happens once, every caller gets the same object.
   */
  private static final class InstanceHolder {
    static final SubscriptionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SubscriptionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
