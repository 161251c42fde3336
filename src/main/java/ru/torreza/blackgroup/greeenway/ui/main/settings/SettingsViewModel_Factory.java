/*
 * Builds SettingsViewModel instances from a SettingsStore provider and an EplStore provider. get()
 * resolves both providers on every call and hands them to the constructor, so each call returns a
 * new view model.
 */
package ru.torreza.blackgroup.greeenway.ui.main.settings;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.torreza.blackgroup.greeenway.core.epl.EplStore;
import ru.torreza.blackgroup.greeenway.core.settings.SettingsStore;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<SettingsStore> storeProvider;

  private final Provider<EplStore> eplStoreProvider;

  private SettingsViewModel_Factory(Provider<SettingsStore> storeProvider,
      Provider<EplStore> eplStoreProvider) {
    this.storeProvider = storeProvider;
    this.eplStoreProvider = eplStoreProvider;
  }

  @Override
  public SettingsViewModel get() {
    return newInstance(storeProvider.get(), eplStoreProvider.get());
  }

  /**
   * Stores the two providers without resolving them, and nothing is fetched until get().
   */
  public static SettingsViewModel_Factory create(Provider<SettingsStore> storeProvider,
      Provider<EplStore> eplStoreProvider) {
    return new SettingsViewModel_Factory(storeProvider, eplStoreProvider);
  }

  /**
   * Constructs the view model from dependencies that are already resolved, skipping the providers;
   * get() delegates here.
   */
  public static SettingsViewModel newInstance(SettingsStore store, EplStore eplStore) {
    return new SettingsViewModel(store, eplStore);
  }
}
