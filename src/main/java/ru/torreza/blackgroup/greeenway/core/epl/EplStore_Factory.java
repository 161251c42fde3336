/*
 * Builds EplStore objects from two dependencies, a Context and a MobileApi. Both providers are
 * kept from create. Each get call resolves them and passes them to the EplStore constructor
 * through newInstance, which yields a fresh instance every time.
 */
package ru.torreza.blackgroup.greeenway.core.epl;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.torreza.blackgroup.greeenway.data.remote.MobileApi;

public final class EplStore_Factory implements Factory<EplStore> {
  private final Provider<Context> contextProvider;

  private final Provider<MobileApi> apiProvider;

  private EplStore_Factory(Provider<Context> contextProvider, Provider<MobileApi> apiProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public EplStore get() {
    // Java evaluates arguments left to right, so the Context provider is asked before the
    // MobileApi provider on each call.
    return newInstance(contextProvider.get(), apiProvider.get());
  }

  public static EplStore_Factory create(Provider<Context> contextProvider,
      Provider<MobileApi> apiProvider) {
    return new EplStore_Factory(contextProvider, apiProvider);
  }

  public static EplStore newInstance(Context context, MobileApi api) {
    return new EplStore(context, api);
  }
}
