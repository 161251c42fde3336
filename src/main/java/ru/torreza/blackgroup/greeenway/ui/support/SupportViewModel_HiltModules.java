/*
 * Registers SupportViewModel with Hilt's view model map. KeyModule adds the class key to the key
 * set, and BindsModule maps that key to the instance as a ViewModel. Both use the same
 * LazyClassKey.
 */
package ru.torreza.blackgroup.greeenway.ui.support;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SupportViewModel_HiltModules {
  private SupportViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SupportViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is always true; only the key's presence in the set matters.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SupportViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(SupportViewModel vm);
  }
}
