/*
 * Registers RealtimeViewModel with Hilt's view model map. KeyModule adds the class key to the key
 * set, and BindsModule maps that key to the instance as a ViewModel. Both use the same
 * LazyClassKey.
 */
package ru.torreza.blackgroup.greeenway.ui.realtime;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RealtimeViewModel_HiltModules {
  private RealtimeViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RealtimeViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the presence of this key-set entry matters; the true value itself is not read for
      // meaning.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(RealtimeViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(RealtimeViewModel vm);
  }
}
