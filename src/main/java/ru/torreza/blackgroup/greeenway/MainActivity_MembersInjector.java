/*
 * Fills MainActivity's performanceProfile and settingsStore fields. injectMembers takes one value
 * from each provider and passes it to a static setter, performanceProfile first.
 */
package ru.torreza.blackgroup.greeenway;

import dagger.MembersInjector;
import dagger.internal.Provider;

import ru.torreza.blackgroup.greeenway.core.device.PerformanceProfileProvider;
import ru.torreza.blackgroup.greeenway.core.settings.SettingsStore;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<PerformanceProfileProvider> performanceProfileProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private MainActivity_MembersInjector(
      Provider<PerformanceProfileProvider> performanceProfileProvider,
      Provider<SettingsStore> settingsStoreProvider) {
    this.performanceProfileProvider = performanceProfileProvider;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectPerformanceProfile(instance, performanceProfileProvider.get());
    injectSettingsStore(instance, settingsStoreProvider.get());
  }

  // create only stores the providers; nothing is fetched until injectMembers runs.
  public static MembersInjector<MainActivity> create(
      Provider<PerformanceProfileProvider> performanceProfileProvider,
      Provider<SettingsStore> settingsStoreProvider) {
    return new MainActivity_MembersInjector(performanceProfileProvider, settingsStoreProvider);
  }

  // The setters write fields directly, so those fields must not be private. Calling one setter
  // alone leaves the other field unset.
  public static void injectPerformanceProfile(MainActivity instance,
      PerformanceProfileProvider performanceProfile) {
    instance.performanceProfile = performanceProfile;
  }

  public static void injectSettingsStore(MainActivity instance, SettingsStore settingsStore) {
    instance.settingsStore = settingsStore;
  }
}
