/*
 * Registers ServiceMessagesViewModel with Hilt's view model map. KeyModule puts its class key into
 * the key set, and BindsModule maps the same key to the instance, typed as ViewModel. The two
 * LazyClassKey values must match.
 */
package ru.torreza.blackgroup.greeenway.ui.service;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ServiceMessagesViewModel_HiltModules {
  private ServiceMessagesViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ServiceMessagesViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the presence of the key-set entry matters; the value is always true.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ServiceMessagesViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ServiceMessagesViewModel vm);
  }
}
