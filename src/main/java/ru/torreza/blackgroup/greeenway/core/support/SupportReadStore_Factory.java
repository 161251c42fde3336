/*
 * Supplies SupportReadStore objects. create stores a Context provider, and each get call reads a
 * Context from it and builds a new store through newInstance.
 */
package ru.torreza.blackgroup.greeenway.core.support;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SupportReadStore_Factory implements Factory<SupportReadStore> {
  private final Provider<Context> contextProvider;

  private SupportReadStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SupportReadStore get() {
    return newInstance(contextProvider.get());
  }

  public static SupportReadStore_Factory create(Provider<Context> contextProvider) {
    return new SupportReadStore_Factory(contextProvider);
  }

  /**
   * Usable directly with a resolved Context; the stored provider is not involved.
   */
  public static SupportReadStore newInstance(Context context) {
    return new SupportReadStore(context);
  }
}
