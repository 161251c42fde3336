/*
 * Builds DevPanelViewModel instances for Dagger. create stores three providers. Each get() call
 * pulls a MobileApi, a DevSettings and a Json from them and passes them to the static newInstance,
 * which calls the constructor. newInstance can also be called directly with ready values.
 */
package ru.torreza.blackgroup.greeenway.ui.dev;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import ru.torreza.blackgroup.greeenway.core.dev.DevSettings;
import ru.torreza.blackgroup.greeenway.data.remote.MobileApi;

public final class DevPanelViewModel_Factory implements Factory<DevPanelViewModel> {
  private final Provider<MobileApi> apiProvider;

  private final Provider<DevSettings> devSettingsProvider;

  private final Provider<Json> jsonProvider;

  private DevPanelViewModel_Factory(Provider<MobileApi> apiProvider,
      Provider<DevSettings> devSettingsProvider, Provider<Json> jsonProvider) {
    this.apiProvider = apiProvider;
    this.devSettingsProvider = devSettingsProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public DevPanelViewModel get() {
    // Nothing is cached here: every call asks all three providers again, in argument order, and
    // returns a new view model.
    return newInstance(apiProvider.get(), devSettingsProvider.get(), jsonProvider.get());
  }

  public static DevPanelViewModel_Factory create(Provider<MobileApi> apiProvider,
      Provider<DevSettings> devSettingsProvider, Provider<Json> jsonProvider) {
    return new DevPanelViewModel_Factory(apiProvider, devSettingsProvider, jsonProvider);
  }

  public static DevPanelViewModel newInstance(MobileApi api, DevSettings devSettings, Json json) {
    return new DevPanelViewModel(api, devSettings, json);
  }
}
