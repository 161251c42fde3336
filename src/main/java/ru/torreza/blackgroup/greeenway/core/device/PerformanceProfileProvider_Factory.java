/*
 * Supplies PerformanceProfileProvider objects. create stores a Context provider, and every get
 * call reads a Context from it and constructs a new instance through newInstance.
 */
package ru.torreza.blackgroup.greeenway.core.device;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PerformanceProfileProvider_Factory implements Factory<PerformanceProfileProvider> {
  private final Provider<Context> contextProvider;

  /**
   * The constructor is private, so create is the only way to get this factory.
   */
  private PerformanceProfileProvider_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PerformanceProfileProvider get() {
    return newInstance(contextProvider.get());
  }

  public static PerformanceProfileProvider_Factory create(Provider<Context> contextProvider) {
    return new PerformanceProfileProvider_Factory(contextProvider);
  }

  /**
   * Callers that already hold a Context can use this directly and skip the provider.
   */
  public static PerformanceProfileProvider newInstance(Context context) {
    return new PerformanceProfileProvider(context);
  }
}
