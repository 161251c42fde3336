/*
 * Builds AuthViewModel from the auth repository plus dev settings, location, permissions, update
 * prefs, the connectivity observer and session invalidation. create records seven providers. get
 * resolves every one of them in constructor order and passes the results to newInstance, which
 * produces a fresh view model each time. Because the factory holds providers rather than values,
 * dependencies are looked up only when a view model is requested, not when the factory is built.
 */
package ru.torreza.blackgroup.greeenway.ui.auth;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.torreza.blackgroup.greeenway.core.dev.DevSettings;
import ru.torreza.blackgroup.greeenway.core.location.LocationProvider;
import ru.torreza.blackgroup.greeenway.core.network.ConnectivityObserver;
import ru.torreza.blackgroup.greeenway.core.permissions.PermissionsManager;
import ru.torreza.blackgroup.greeenway.core.session.SessionInvalidation;
import ru.torreza.blackgroup.greeenway.core.update.UpdatePrefs;
import ru.torreza.blackgroup.greeenway.data.repository.AuthRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  // All seven provider fields are set once in the constructor and never reassigned, so one factory
  // can serve any number of get calls.
  private final Provider<AuthRepository> repositoryProvider;

  private final Provider<DevSettings> devSettingsProvider;

  private final Provider<LocationProvider> locationProvider;

  private final Provider<PermissionsManager> permissionsManagerProvider;

  private final Provider<UpdatePrefs> updatePrefsProvider;

  private final Provider<ConnectivityObserver> connectivityProvider;

  private final Provider<SessionInvalidation> sessionInvalidationProvider;

  private AuthViewModel_Factory(Provider<AuthRepository> repositoryProvider,
      Provider<DevSettings> devSettingsProvider, Provider<LocationProvider> locationProvider,
      Provider<PermissionsManager> permissionsManagerProvider,
      Provider<UpdatePrefs> updatePrefsProvider,
      Provider<ConnectivityObserver> connectivityProvider,
      Provider<SessionInvalidation> sessionInvalidationProvider) {
    this.repositoryProvider = repositoryProvider;
    this.devSettingsProvider = devSettingsProvider;
    this.locationProvider = locationProvider;
    this.permissionsManagerProvider = permissionsManagerProvider;
    this.updatePrefsProvider = updatePrefsProvider;
    this.connectivityProvider = connectivityProvider;
    this.sessionInvalidationProvider = sessionInvalidationProvider;
  }

  @Override
  public AuthViewModel get() {
    // Each call queries all seven providers. If the repository provider is AuthRepository_Factory,
    // each call also builds a new AuthRepository and resolves its seven collaborators.
    return newInstance(repositoryProvider.get(), devSettingsProvider.get(), locationProvider.get(), permissionsManagerProvider.get(), updatePrefsProvider.get(), connectivityProvider.get(), sessionInvalidationProvider.get());
  }

  public static AuthViewModel_Factory create(Provider<AuthRepository> repositoryProvider,
      Provider<DevSettings> devSettingsProvider, Provider<LocationProvider> locationProvider,
      Provider<PermissionsManager> permissionsManagerProvider,
      Provider<UpdatePrefs> updatePrefsProvider,
      Provider<ConnectivityObserver> connectivityProvider,
      Provider<SessionInvalidation> sessionInvalidationProvider) {
    return new AuthViewModel_Factory(repositoryProvider, devSettingsProvider, locationProvider, permissionsManagerProvider, updatePrefsProvider, connectivityProvider, sessionInvalidationProvider);
  }

  // Builds a view model straight from ready objects without touching providers. The argument order
  // mirrors AuthViewModel's constructor.
  public static AuthViewModel newInstance(AuthRepository repository, DevSettings devSettings,
      LocationProvider locationProvider, PermissionsManager permissionsManager,
      UpdatePrefs updatePrefs, ConnectivityObserver connectivity,
      SessionInvalidation sessionInvalidation) {
    return new AuthViewModel(repository, devSettings, locationProvider, permissionsManager, updatePrefs, connectivity, sessionInvalidation);
  }
}
