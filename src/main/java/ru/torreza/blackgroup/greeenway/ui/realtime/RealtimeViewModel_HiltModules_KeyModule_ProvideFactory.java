/*
 * Wraps KeyModule.provide as a Dagger Factory of Boolean. Every create call returns one shared
 * instance, held in a nested class.
 */
package ru.torreza.blackgroup.greeenway.ui.realtime;

import dagger.internal.Factory;

public final class RealtimeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive true from provide into the Boolean the Factory interface requires.
    return provide();
  }

  public static RealtimeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // InstanceHolder is initialised on the first create call, and JVM class initialisation builds
    // INSTANCE exactly once.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RealtimeViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final RealtimeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RealtimeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
