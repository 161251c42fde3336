/*
 * Builds OfflineCache objects from a Context, a CryptoManager and a Json instance. create keeps
 * the three providers. Each get call resolves them in constructor order and passes them to
 * newInstance, so every call returns a new cache object built on whatever the providers hand back.
 */
package ru.torreza.blackgroup.greeenway.core.storage;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import ru.torreza.blackgroup.greeenway.core.security.CryptoManager;

public final class OfflineCache_Factory implements Factory<OfflineCache> {
  private final Provider<Context> contextProvider;

  private final Provider<CryptoManager> cryptoProvider;

  private final Provider<Json> jsonProvider;

  /**
   * The constructor is private; create is the entry point, and the providers stay fixed for the
   * factory's lifetime.
   */
  private OfflineCache_Factory(Provider<Context> contextProvider,
      Provider<CryptoManager> cryptoProvider, Provider<Json> jsonProvider) {
    this.contextProvider = contextProvider;
    this.cryptoProvider = cryptoProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public OfflineCache get() {
    // The Context is fetched first, then the CryptoManager, then Json, because arguments are
    // evaluated left to right.
    return newInstance(contextProvider.get(), cryptoProvider.get(), jsonProvider.get());
  }

  public static OfflineCache_Factory create(Provider<Context> contextProvider,
      Provider<CryptoManager> cryptoProvider, Provider<Json> jsonProvider) {
    return new OfflineCache_Factory(contextProvider, cryptoProvider, jsonProvider);
  }

  /**
   * A direct path that takes resolved dependencies and uses none of the stored providers.
   */
  public static OfflineCache newInstance(Context context, CryptoManager crypto, Json json) {
    return new OfflineCache(context, crypto, json);
  }
}
