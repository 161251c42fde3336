/*
 * Registers BalanceViewModel with Hilt's view model map in two parts: BindsModule maps its class
 * key to the injected instance, and KeyModule adds that same key to the key set.
 */
package ru.torreza.blackgroup.greeenway.ui.main.wallet;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BalanceViewModel_HiltModules {
  private BalanceViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(BalanceViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(BalanceViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The true value only marks the key as present, so Hilt can tell the class is registered
     * without building it.
     */
    @Provides
    @IntoMap
    @LazyClassKey(BalanceViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
