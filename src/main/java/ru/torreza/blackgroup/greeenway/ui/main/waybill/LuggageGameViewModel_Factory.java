/*
 * Builds LuggageGameViewModel instances for Dagger: create keeps a provider of SettingsStore, and
 * each get reads the settings from it and passes them to newInstance.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.torreza.blackgroup.greeenway.core.settings.SettingsStore;

public final class LuggageGameViewModel_Factory implements Factory<LuggageGameViewModel> {
  private final Provider<SettingsStore> settingsProvider;

  private LuggageGameViewModel_Factory(Provider<SettingsStore> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  /**
   * No instance is cached, so each call yields a new view model; reuse of SettingsStore depends on
   * how its provider is bound.
   */
  @Override
  public LuggageGameViewModel get() {
    return newInstance(settingsProvider.get());
  }

  public static LuggageGameViewModel_Factory create(Provider<SettingsStore> settingsProvider) {
    return new LuggageGameViewModel_Factory(settingsProvider);
  }

  public static LuggageGameViewModel newInstance(SettingsStore settings) {
    return new LuggageGameViewModel(settings);
  }
}
