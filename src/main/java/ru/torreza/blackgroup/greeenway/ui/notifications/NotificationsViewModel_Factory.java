/*
 * Builds NotificationsViewModel objects for Dagger from three providers: an AuthRepository, a
 * NotificationSoundPlayer and a SettingsStore. create wraps the providers in a factory. Each get
 * call resolves all three and passes them to newInstance, which calls the view model constructor
 * directly. newInstance can also be called by itself with ready-made values.
 */
package ru.torreza.blackgroup.greeenway.ui.notifications;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.torreza.blackgroup.greeenway.core.notifications.NotificationSoundPlayer;
import ru.torreza.blackgroup.greeenway.core.settings.SettingsStore;
import ru.torreza.blackgroup.greeenway.data.repository.AuthRepository;

public final class NotificationsViewModel_Factory implements Factory<NotificationsViewModel> {
  /**
   * Providers are kept unresolved, so each dependency is fetched in get and not when the factory
   * is built.
   */
  private final Provider<AuthRepository> repositoryProvider;

  private final Provider<NotificationSoundPlayer> soundPlayerProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  /**
   * Private so that factories are only obtained through create.
   */
  private NotificationsViewModel_Factory(Provider<AuthRepository> repositoryProvider,
      Provider<NotificationSoundPlayer> soundPlayerProvider,
      Provider<SettingsStore> settingsStoreProvider) {
    this.repositoryProvider = repositoryProvider;
    this.soundPlayerProvider = soundPlayerProvider;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public NotificationsViewModel get() {
    // Arguments are resolved in constructor order: repository, then sound player, then settings
    // store. Each call builds a new view model.
    return newInstance(repositoryProvider.get(), soundPlayerProvider.get(), settingsStoreProvider.get());
  }

  public static NotificationsViewModel_Factory create(Provider<AuthRepository> repositoryProvider,
      Provider<NotificationSoundPlayer> soundPlayerProvider,
      Provider<SettingsStore> settingsStoreProvider) {
    return new NotificationsViewModel_Factory(repositoryProvider, soundPlayerProvider, settingsStoreProvider);
  }

  public static NotificationsViewModel newInstance(AuthRepository repository,
      NotificationSoundPlayer soundPlayer, SettingsStore settingsStore) {
    return new NotificationsViewModel(repository, soundPlayer, settingsStore);
  }
}
