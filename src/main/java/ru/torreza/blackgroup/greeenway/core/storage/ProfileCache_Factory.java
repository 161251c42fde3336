/*
 * Builds ProfileCache objects from a Context, a CryptoManager and a Json instance. create keeps
 * the three providers. Each get call resolves them in constructor order and passes them through
 * newInstance, so every call yields a new ProfileCache built on whatever the providers return.
 */
package ru.torreza.blackgroup.greeenway.core.storage;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import ru.torreza.blackgroup.greeenway.core.security.CryptoManager;

public final class ProfileCache_Factory implements Factory<ProfileCache> {
  private final Provider<Context> contextProvider;

  private final Provider<CryptoManager> cryptoProvider;

  private final Provider<Json> jsonProvider;

  /**
   * The constructor is private; create is the only entry point, and the providers never change
   * after it.
   */
  private ProfileCache_Factory(Provider<Context> contextProvider,
      Provider<CryptoManager> cryptoProvider, Provider<Json> jsonProvider) {
    this.contextProvider = contextProvider;
    this.cryptoProvider = cryptoProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public ProfileCache get() {
    // The Context, CryptoManager and Json are requested in that order, following Java's
    // left-to-right argument evaluation.
    return newInstance(contextProvider.get(), cryptoProvider.get(), jsonProvider.get());
  }

  public static ProfileCache_Factory create(Provider<Context> contextProvider,
      Provider<CryptoManager> cryptoProvider, Provider<Json> jsonProvider) {
    return new ProfileCache_Factory(contextProvider, cryptoProvider, jsonProvider);
  }

  /**
   * Lets callers that already hold the three dependencies build a ProfileCache without the
   * providers.
   */
  public static ProfileCache newInstance(Context context, CryptoManager crypto, Json json) {
    return new ProfileCache(context, crypto, json);
  }
}
