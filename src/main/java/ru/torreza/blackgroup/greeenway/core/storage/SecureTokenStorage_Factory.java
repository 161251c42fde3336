/*
 * Builds SecureTokenStorage objects from a Context and a CryptoManager. create stores both
 * providers. Each get call resolves them and hands them to newInstance, which constructs a new
 * storage object every time.
 */
package ru.torreza.blackgroup.greeenway.core.storage;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.torreza.blackgroup.greeenway.core.security.CryptoManager;

public final class SecureTokenStorage_Factory implements Factory<SecureTokenStorage> {
  private final Provider<Context> contextProvider;

  private final Provider<CryptoManager> cryptoProvider;

  /**
   * The constructor is private, so factories come only from create, with both providers fixed once
   * set.
   */
  private SecureTokenStorage_Factory(Provider<Context> contextProvider,
      Provider<CryptoManager> cryptoProvider) {
    this.contextProvider = contextProvider;
    this.cryptoProvider = cryptoProvider;
  }

  @Override
  public SecureTokenStorage get() {
    // The Context provider is queried before the CryptoManager provider on each call.
    return newInstance(contextProvider.get(), cryptoProvider.get());
  }

  public static SecureTokenStorage_Factory create(Provider<Context> contextProvider,
      Provider<CryptoManager> cryptoProvider) {
    return new SecureTokenStorage_Factory(contextProvider, cryptoProvider);
  }

  /**
   * Bypasses the providers when both dependencies are already resolved.
   */
  public static SecureTokenStorage newInstance(Context context, CryptoManager crypto) {
    return new SecureTokenStorage(context, crypto);
  }
}
