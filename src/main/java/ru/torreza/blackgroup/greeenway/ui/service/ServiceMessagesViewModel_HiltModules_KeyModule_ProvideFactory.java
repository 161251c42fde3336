/*
 * Wraps KeyModule.provide as a Dagger Factory of Boolean. Every create call hands back the same
 * instance, held in a nested class.
 */
package ru.torreza.blackgroup.greeenway.ui.service;

import dagger.internal.Factory;

public final class ServiceMessagesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the true from provide into the Boolean that Factory requires.
    return provide();
  }

  public static ServiceMessagesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // InstanceHolder is initialised on the first create call, so INSTANCE is built once, on
    // demand.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ServiceMessagesViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ServiceMessagesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ServiceMessagesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
