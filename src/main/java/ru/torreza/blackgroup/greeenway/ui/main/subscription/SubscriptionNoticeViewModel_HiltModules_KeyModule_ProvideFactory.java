/*
 * Exposes KeyModule's key-set entry for SubscriptionNoticeViewModel as a Factory of Boolean. get()
 * boxes the true returned by KeyModule.provide().
 */
package ru.torreza.blackgroup.greeenway.ui.main.subscription;

import dagger.internal.Factory;

public final class SubscriptionNoticeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SubscriptionNoticeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SubscriptionNoticeViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class builds the single instance on first access to create(). Class initialization
   * runs once, so all callers share that one object.
   */
  private static final class InstanceHolder {
    static final SubscriptionNoticeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SubscriptionNoticeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
