/*
 * Builds AuthRepository from seven collaborators: Android Context, MobileApi, secure token
 * storage, profile and offline caches, EplStore and device info. create captures one provider per
 * collaborator. get resolves all seven on every call and then constructs a new repository, so
 * whether repositories share collaborators depends on the providers passed in. newInstance builds
 * a repository from objects that are already resolved, with no providers involved.
 */
package ru.torreza.blackgroup.greeenway.data.repository;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.torreza.blackgroup.greeenway.core.device.DeviceInfoProvider;
import ru.torreza.blackgroup.greeenway.core.epl.EplStore;
import ru.torreza.blackgroup.greeenway.core.storage.OfflineCache;
import ru.torreza.blackgroup.greeenway.core.storage.ProfileCache;
import ru.torreza.blackgroup.greeenway.core.storage.SecureTokenStorage;
import ru.torreza.blackgroup.greeenway.data.remote.MobileApi;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AuthRepository_Factory implements Factory<AuthRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<MobileApi> apiProvider;

  private final Provider<SecureTokenStorage> tokenStorageProvider;

  private final Provider<ProfileCache> profileCacheProvider;

  private final Provider<OfflineCache> offlineCacheProvider;

  private final Provider<EplStore> eplStoreProvider;

  private final Provider<DeviceInfoProvider> deviceInfoProvider;

  // The constructor is private, so create is the only way to obtain a factory. It keeps the
  // provider order in one place.
  private AuthRepository_Factory(Provider<Context> contextProvider, Provider<MobileApi> apiProvider,
      Provider<SecureTokenStorage> tokenStorageProvider,
      Provider<ProfileCache> profileCacheProvider, Provider<OfflineCache> offlineCacheProvider,
      Provider<EplStore> eplStoreProvider, Provider<DeviceInfoProvider> deviceInfoProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.tokenStorageProvider = tokenStorageProvider;
    this.profileCacheProvider = profileCacheProvider;
    this.offlineCacheProvider = offlineCacheProvider;
    this.eplStoreProvider = eplStoreProvider;
    this.deviceInfoProvider = deviceInfoProvider;
  }

  @Override
  public AuthRepository get() {
    // Providers are queried in constructor order. If any provider throws, no repository is
    // created, and the providers queried before it have already run.
    return newInstance(contextProvider.get(), apiProvider.get(), tokenStorageProvider.get(), profileCacheProvider.get(), offlineCacheProvider.get(), eplStoreProvider.get(), deviceInfoProvider.get());
  }

  public static AuthRepository_Factory create(Provider<Context> contextProvider,
      Provider<MobileApi> apiProvider, Provider<SecureTokenStorage> tokenStorageProvider,
      Provider<ProfileCache> profileCacheProvider, Provider<OfflineCache> offlineCacheProvider,
      Provider<EplStore> eplStoreProvider, Provider<DeviceInfoProvider> deviceInfoProvider) {
    return new AuthRepository_Factory(contextProvider, apiProvider, tokenStorageProvider, profileCacheProvider, offlineCacheProvider, eplStoreProvider, deviceInfoProvider);
  }

  // Passes the seven objects to AuthRepository's constructor in the same order they arrive.
  public static AuthRepository newInstance(Context context, MobileApi api,
      SecureTokenStorage tokenStorage, ProfileCache profileCache, OfflineCache offlineCache,
      EplStore eplStore, DeviceInfoProvider deviceInfoProvider) {
    return new AuthRepository(context, api, tokenStorage, profileCache, offlineCache, eplStore, deviceInfoProvider);
  }
}
