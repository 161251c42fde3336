/*
 * Builds DevSettings objects for the dependency graph: create stores a Context provider, and each
 * get call asks that provider for a Context and hands it to newInstance.
 */
package ru.torreza.blackgroup.greeenway.core.dev;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DevSettings_Factory implements Factory<DevSettings> {
  private final Provider<Context> contextProvider;

  private DevSettings_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DevSettings get() {
    // A new DevSettings is made on every call, so any sharing of one instance has to come from the
    // caller's scoping.
    return newInstance(contextProvider.get());
  }

  public static DevSettings_Factory create(Provider<Context> contextProvider) {
    return new DevSettings_Factory(contextProvider);
  }

  public static DevSettings newInstance(Context context) {
    return new DevSettings(context);
  }
}
