/*
 * Assembles TokenAuthenticator from token storage, the MobileApi, device info and session
 * invalidation. create stores the four providers. Each get resolves three of them right away but
 * hands the MobileApi provider itself to the authenticator, so the API object is built only when
 * the authenticator calls get on that provider. Every get produces a new authenticator.
 */
package ru.torreza.blackgroup.greeenway.data.remote;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.torreza.blackgroup.greeenway.core.device.DeviceInfoProvider;
import ru.torreza.blackgroup.greeenway.core.session.SessionInvalidation;
import ru.torreza.blackgroup.greeenway.core.storage.SecureTokenStorage;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class TokenAuthenticator_Factory implements Factory<TokenAuthenticator> {
  private final Provider<SecureTokenStorage> tokenStorageProvider;

  private final Provider<MobileApi> apiProvider;

  private final Provider<DeviceInfoProvider> deviceInfoProvider;

  private final Provider<SessionInvalidation> sessionInvalidationProvider;

  private TokenAuthenticator_Factory(Provider<SecureTokenStorage> tokenStorageProvider,
      Provider<MobileApi> apiProvider, Provider<DeviceInfoProvider> deviceInfoProvider,
      Provider<SessionInvalidation> sessionInvalidationProvider) {
    this.tokenStorageProvider = tokenStorageProvider;
    this.apiProvider = apiProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.sessionInvalidationProvider = sessionInvalidationProvider;
  }

  @Override
  public TokenAuthenticator get() {
    // apiProvider is passed without calling get, unlike the other three. Resolving it here would
    // build the MobileApi each time an authenticator is made, before the authenticator needs it.
    return newInstance(tokenStorageProvider.get(), apiProvider, deviceInfoProvider.get(), sessionInvalidationProvider.get());
  }

  public static TokenAuthenticator_Factory create(
      Provider<SecureTokenStorage> tokenStorageProvider, Provider<MobileApi> apiProvider,
      Provider<DeviceInfoProvider> deviceInfoProvider,
      Provider<SessionInvalidation> sessionInvalidationProvider) {
    return new TokenAuthenticator_Factory(tokenStorageProvider, apiProvider, deviceInfoProvider, sessionInvalidationProvider);
  }

  // The parameter is typed as javax.inject.Provider, so any standard provider is accepted,
  // including the dagger Provider held in apiProvider.
  public static TokenAuthenticator newInstance(SecureTokenStorage tokenStorage,
      javax.inject.Provider<MobileApi> apiProvider, DeviceInfoProvider deviceInfoProvider,
      SessionInvalidation sessionInvalidation) {
    return new TokenAuthenticator(tokenStorage, apiProvider, deviceInfoProvider, sessionInvalidation);
  }
}
